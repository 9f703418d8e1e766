/*
 * Cross-tab layout options: summarized field direction, summary labels, cell margins, gridlines,
 * label indents, total placement, keeping columns together, repeating row labels, and suppressing
 * grand totals and empty rows or columns.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabStyle {
	SummarizedFieldDirection getSummarizedFieldDirection();

	void setSummarizedFieldDirection(SummarizedFieldDirection summarizedFieldDirection);

	boolean isShowSummaryLabels();

	void setShowSummaryLabels(boolean showSummaryLabels);

	/**
	 * Naming is mixed: some flags use isX with setX and others isXEnabled with enableX, so check
	 * which pair a flag uses.
	 */
	boolean isShowCellMarginsEnabled();

	void enableShowCellMargins(boolean showCellMargins);

	/**
	 * Gridlines can be set, but this interface declares no getter for them.
	 */
	void setShowGridlines(boolean showGridlines);

	boolean isIndentColumnLabelsEnabled();

	void enableIndentColumnLabels(boolean indentColumnLabels);

	boolean isIndentRowLabelsEnabled();

	void enableIndentRowLabels(boolean indentRowLabels);

	/**
	 * Indent sizes are ints, separate from the on/off indent flags.
	 */
	int getColumnLabelIndentHeight();

	void setColumnLabelIndentHeight(int columnLabelIndentHeight);

	int getRowLabelIndentWidth();

	void setRowLabelIndentWidth(int rowLabelIndentWidth);

	boolean isColumnTotalsOnTop();

	void setColumnTotalsOnTop(boolean columnTotalsOnTop);

	boolean isRowTotalsOnLeft();

	void setRowTotalsOnLeft(boolean rowTotalsOnLeft);

	boolean isKeepColumnsTogether();

	void setKeepColumnsTogether(boolean keepColumnsTogether);

	boolean isRepeatRowLabels();

	void setRepeatRowLabels(boolean repeatRowLabels);

	boolean isSuppressColumnGrandTotals();

	void setSuppressColumnGrandTotals(boolean suppressColumnGrandTotals);

	boolean isSuppressRowGrandTotals();

	void setSuppressRowGrandTotals(boolean suppressRowGrandTotals);

	boolean isSuppressEmptyColumns();

	void setSuppressEmptyColumns(boolean suppressEmptyColumns);

	boolean isSuppressEmptyRows();

	void setSuppressEmptyRows(boolean suppressEmptyRows);
}
