package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CrossTabStyle extends ModelObject implements ICrossTabStyle {
	private boolean m_ShowCellMarginsEnabled;
	private boolean m_ShowGridlines;
	private boolean m_ShowSummaryLabels;
	private SummarizedFieldDirection m_SummarizedFieldDirection;

	public SummarizedFieldDirection getSummarizedFieldDirection() {
		return m_SummarizedFieldDirection;
	}

	public void setSummarizedFieldDirection(SummarizedFieldDirection summarizedFieldDirection) {
		m_SummarizedFieldDirection = summarizedFieldDirection;
	}

	public boolean isShowCellMarginsEnabled() {
		return m_ShowCellMarginsEnabled;
	}

	public void enableShowCellMargins(boolean showCellMargins) {
		m_ShowCellMarginsEnabled = showCellMargins;
	}

	public boolean isShowSummaryLabels() {
		return m_ShowSummaryLabels;
	}

	public void setShowGridlines(boolean showGridlines) {
		m_ShowGridlines = showGridlines;
	}
}
