/*
 * Cross-tab formatting: the style, the row and column group formats by index, and the summary
 * cells.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabFormat {
	ICrossTabGroupFormat getColumnFormat(int index);
	ICrossTabStyle getCrossTabStyle();
	ICrossTabGroupFormat getRowFormat(int index);

	/**
	 * A cell is addressed by three ints, and setSummaryCell takes them in the same order.
	 */
	IFieldObject getSummaryCell(int index, int value, int value2);

	void setCrossTabStyle(ICrossTabStyle crossTabStyle);

	void setSummaryCell(int index, int value, int value2, IFieldObject fieldObject);
}
