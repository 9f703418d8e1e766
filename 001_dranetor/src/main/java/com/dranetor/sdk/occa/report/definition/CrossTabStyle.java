/*
 * Holds crosstab display options: gridlines, cell margins, summary labels and their direction,
 * label indents, where totals go, keeping columns together, repeated row labels and suppression of
 * grand totals and empty rows or columns. Every option is a plain field with one getter and one
 * setter that store the value without checks.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CrossTabStyle extends ModelObject implements ICrossTabStyle {
	/**
	 * Set with enableShowCellMargins and read with isShowCellMarginsEnabled; the indent flags
	 * follow the same enable and is...Enabled naming, and the rest use set and is.
	 */
	private boolean m_ShowCellMarginsEnabled;
	private boolean m_ShowGridlines;
	private boolean m_ShowSummaryLabels;
	/**
	 * Null until set; the other fields default to false or 0.
	 */
	private SummarizedFieldDirection m_SummarizedFieldDirection;
	private boolean m_IndentColumnLabels;
	private boolean m_IndentRowLabels;
	/**
	 * Indent sizes are stored apart from the indent flags, and nothing ties a size to its flag, so
	 * a size may be set while its flag is off.
	 */
	private int m_ColumnLabelIndentHeight;
	private int m_RowLabelIndentWidth;
	private boolean m_ColumnTotalsOnTop;
	private boolean m_RowTotalsOnLeft;
	private boolean m_KeepColumnsTogether;
	private boolean m_RepeatRowLabels;
	/**
	 * Grand total and empty row or column suppression are four independent flags; setting one
	 * leaves the others as they are.
	 */
	private boolean m_SuppressColumnGrandTotals;
	private boolean m_SuppressRowGrandTotals;
	private boolean m_SuppressEmptyColumns;
	private boolean m_SuppressEmptyRows;

	/**
	 * Shares the SummarizedFieldDirection type with CrossTabSummary's percentage setting, but the
	 * two fields are separate.
	 */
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

	public void setShowSummaryLabels(boolean showSummaryLabels) {
		m_ShowSummaryLabels = showSummaryLabels;
	}

	public boolean isShowGridlines() {
		return m_ShowGridlines;
	}

	public void setShowGridlines(boolean showGridlines) {
		m_ShowGridlines = showGridlines;
	}

	public boolean isIndentColumnLabelsEnabled() {
		return m_IndentColumnLabels;
	}

	/**
	 * Changing this flag leaves m_ColumnLabelIndentHeight as it is.
	 */
	public void enableIndentColumnLabels(boolean indentColumnLabels) {
		m_IndentColumnLabels = indentColumnLabels;
	}

	public boolean isIndentRowLabelsEnabled() {
		return m_IndentRowLabels;
	}

	/**
	 * Likewise leaves m_RowLabelIndentWidth untouched.
	 */
	public void enableIndentRowLabels(boolean indentRowLabels) {
		m_IndentRowLabels = indentRowLabels;
	}

	public int getColumnLabelIndentHeight() {
		return m_ColumnLabelIndentHeight;
	}

	/**
	 * Any int is accepted, including negative values.
	 */
	public void setColumnLabelIndentHeight(int columnLabelIndentHeight) {
		m_ColumnLabelIndentHeight = columnLabelIndentHeight;
	}

	public int getRowLabelIndentWidth() {
		return m_RowLabelIndentWidth;
	}

	public void setRowLabelIndentWidth(int rowLabelIndentWidth) {
		m_RowLabelIndentWidth = rowLabelIndentWidth;
	}

	public boolean isColumnTotalsOnTop() {
		return m_ColumnTotalsOnTop;
	}

	public void setColumnTotalsOnTop(boolean columnTotalsOnTop) {
		m_ColumnTotalsOnTop = columnTotalsOnTop;
	}

	public boolean isRowTotalsOnLeft() {
		return m_RowTotalsOnLeft;
	}

	public void setRowTotalsOnLeft(boolean rowTotalsOnLeft) {
		m_RowTotalsOnLeft = rowTotalsOnLeft;
	}

	public boolean isKeepColumnsTogether() {
		return m_KeepColumnsTogether;
	}

	public void setKeepColumnsTogether(boolean keepColumnsTogether) {
		m_KeepColumnsTogether = keepColumnsTogether;
	}

	public boolean isRepeatRowLabels() {
		return m_RepeatRowLabels;
	}

	public void setRepeatRowLabels(boolean repeatRowLabels) {
		m_RepeatRowLabels = repeatRowLabels;
	}

	public boolean isSuppressColumnGrandTotals() {
		return m_SuppressColumnGrandTotals;
	}

	public void setSuppressColumnGrandTotals(boolean suppressColumnGrandTotals) {
		m_SuppressColumnGrandTotals = suppressColumnGrandTotals;
	}

	public boolean isSuppressRowGrandTotals() {
		return m_SuppressRowGrandTotals;
	}

	public void setSuppressRowGrandTotals(boolean suppressRowGrandTotals) {
		m_SuppressRowGrandTotals = suppressRowGrandTotals;
	}

	public boolean isSuppressEmptyColumns() {
		return m_SuppressEmptyColumns;
	}

	public void setSuppressEmptyColumns(boolean suppressEmptyColumns) {
		m_SuppressEmptyColumns = suppressEmptyColumns;
	}

	public boolean isSuppressEmptyRows() {
		return m_SuppressEmptyRows;
	}

	public void setSuppressEmptyRows(boolean suppressEmptyRows) {
		m_SuppressEmptyRows = suppressEmptyRows;
	}
}
