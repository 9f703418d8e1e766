package com.dranetor.sdk.occa.report.definition;

public interface IDetailAreaFormat extends IAreaFormat {
	int getDetailWidth();
	boolean getEnableMultipleColumnFormatting();

	int getHorizontalGap();

	int getVerticalGap();

	DetailPrintDirection getDetailPrintDirection();

	boolean getEnableFormatGroupWithMultipleColumn();

	void setEnableMultipleColumnFormatting(boolean enableMultipleColumnFormatting);
}
