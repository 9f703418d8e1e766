package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class SubreportObject extends ReportObject implements IReportObject, ISubreportObject {
	private boolean m_EnableOnDemand;
	private IFontColor m_FontColor = new FontColor();
	private SubreportLinks m_SubreportLinks = new SubreportLinks();
	private String m_SubreportName;
	private Object m_PreviewTabCaption;
	private Object m_OnDemandCaption;
	private boolean m_SuppressBlankSubreport;
	private SubreportObjectConditionFormulas m_SubreportObjectConditionFormulas = new SubreportObjectConditionFormulas();

	public SubreportObject() {
		super(ReportObjectKind.subreport);
	}

	public boolean getEnableOnDemand() {
		return m_EnableOnDemand;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public SubreportLinks getSubreportLinks() {
		return m_SubreportLinks;
	}

	public String getSubreportName() {
		return m_SubreportName;
	}

	public void setEnableOnDemand(boolean enableOnDemand) {
		m_EnableOnDemand = enableOnDemand;
	}

	public void setSubreportLinks(SubreportLinks subreportLinks) {
		m_SubreportLinks = subreportLinks;
	}

	public Object getOnDemandCaption() {
		return m_OnDemandCaption;
	}

	public Object getPreviewTabCaption() {
		return m_PreviewTabCaption;
	}

	public SubreportObjectConditionFormulas getSubreportObjectConditionFormulas() {
		return m_SubreportObjectConditionFormulas;
	}

	public boolean getSuppressBlankSubreport() {
		return m_SuppressBlankSubreport;
	}
}
