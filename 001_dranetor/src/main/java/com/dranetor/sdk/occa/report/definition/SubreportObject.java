package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class SubreportObject extends ReportObject implements IReportObject, ISubreportObject {
	private boolean m_EnableOnDemand;
	private IFontColor m_FontColor;
	private String m_Name;
	private SubreportLinks m_SubreportLinks = new SubreportLinks();
	private String m_SubreportName;

	public SubreportObject() {
		super(ReportObjectKind.subreport);
	}


	public boolean getEnableOnDemand() {
		return m_EnableOnDemand;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public String getName() {
		return m_Name;
	}

	public SubreportLinks getSubreportLinks() {
		return m_SubreportLinks;
	}

	public String getSubreportName() {
		return m_SubreportName;
	}

	public void setEnableOnDemand(boolean flag) {
		m_EnableOnDemand = flag;
	}
}
