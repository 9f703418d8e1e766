/*
 * A report object that refers to a subreport by name and fixes its kind to subreport through the
 * ReportObject constructor. On top of the inherited position and format, it holds on-demand
 * settings and captions, a font color, a blank-suppression flag, the list of links to fields and
 * the condition formulas for its captions.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class SubreportObject extends ReportObject implements IReportObject, ISubreportObject {
	private boolean m_EnableOnDemand;
	private IFontColor m_FontColor = new FontColor();
	/**
	 * Links and formulas start as empty lists; add to them through the getters, or replace them
	 * whole with the setters.
	 */
	private SubreportLinks m_SubreportLinks = new SubreportLinks();
	private String m_SubreportName;
	private String m_PreviewTabCaption;
	private String m_OnDemandCaption;
	private boolean m_SuppressBlankSubreport;
	/**
	 * Slots indexed by SubreportObjectConditionFormulaType: 0 for the on-demand caption, 1 for the
	 * preview tab caption.
	 */
	private SubreportObjectConditionFormulas m_SubreportObjectConditionFormulas = new SubreportObjectConditionFormulas();

	public SubreportObject() {
		// The kind is always subreport; since ReportObject has no kind setter, getKind cannot
		// change for this object.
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

	public String getOnDemandCaption() {
		return m_OnDemandCaption;
	}

	public String getPreviewTabCaption() {
		return m_PreviewTabCaption;
	}

	public SubreportObjectConditionFormulas getSubreportObjectConditionFormulas() {
		return m_SubreportObjectConditionFormulas;
	}

	public boolean getSuppressBlankSubreport() {
		return m_SuppressBlankSubreport;
	}

	public void setSubreportName(String subreportName) {
		m_SubreportName = subreportName;
	}

	public void setOnDemandCaption(String onDemandCaption) {
		m_OnDemandCaption = onDemandCaption;
	}

	public void setPreviewTabCaption(String previewTabCaption) {
		m_PreviewTabCaption = previewTabCaption;
	}

	public void setSuppressBlankSubreport(boolean suppressBlankSubreport) {
		m_SuppressBlankSubreport = suppressBlankSubreport;
	}

	public void setSubreportObjectConditionFormulas(SubreportObjectConditionFormulas subreportObjectConditionFormulas) {
		m_SubreportObjectConditionFormulas = subreportObjectConditionFormulas;
	}

	public void setFontColor(IFontColor fontColor) {
		m_FontColor = fontColor;
	}
}
