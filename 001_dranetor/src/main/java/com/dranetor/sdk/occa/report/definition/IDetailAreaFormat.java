/*
 * Adds multi-column detail settings to the area format: width, horizontal and vertical gaps, print
 * direction, and two flags, one for multiple columns and one for formatting groups with them.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IDetailAreaFormat extends IAreaFormat {
	int getDetailWidth();
	boolean getEnableMultipleColumnFormatting();

	int getHorizontalGap();

	int getVerticalGap();

	DetailPrintDirection getDetailPrintDirection();

	boolean getEnableFormatGroupWithMultipleColumn();

	void setEnableMultipleColumnFormatting(boolean enableMultipleColumnFormatting);

	void setEnableFormatGroupWithMultipleColumn(boolean enableFormatGroupWithMultipleColumn);

	void setDetailWidth(int detailWidth);

	void setHorizontalGap(int horizontalGap);

	void setVerticalGap(int verticalGap);

	void setDetailPrintDirection(DetailPrintDirection detailPrintDirection);
}
