package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.totaller.CrossTabCursor;

/**
 * Formats a cross-tab from the values of its data: the value source of a cross-tab is its totals
 * grid (rows, columns and cells); a grid without one is a null value grid. Repeated cells share
 * the formats cached while this grid is formatted.
 */
class CrossTabFormatter extends TableObjectFormatter {
	CrossTabFormatter(CrossTabBase crossTab, CellRange cellRange, DataMode dataMode, FormatState formatState, FormatContext formatContext, FieldValueSource values) {
		super(crossTab, cellRange, null, formatState, formatContext, getTotals(values), null);
	}

	/** The totals grid the values come from (null for a null value grid). */
	static CrossTabCursor getTotals(FieldValueSource values) {
		return values instanceof CrossTabCursor ? (CrossTabCursor) values : null;
	}
}
