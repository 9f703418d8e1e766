package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabStyle {
	SummarizedFieldDirection getSummarizedFieldDirection();

	boolean isShowSummaryLabels();

	boolean isShowCellMarginsEnabled();

	void setShowGridlines(boolean showGridlines);
}
