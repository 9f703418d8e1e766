package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabStyle {
	SummarizedFieldDirection getSummarizedFieldDirection();

	void setSummarizedFieldDirection(SummarizedFieldDirection summarizedFieldDirection);

	boolean isShowSummaryLabels();

	boolean isShowCellMarginsEnabled();

	void enableShowCellMargins(boolean showCellMargins);

	void setShowGridlines(boolean showGridlines);
}
