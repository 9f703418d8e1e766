package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.DataSet;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.CrossTabCursor;

import java.util.Map;

/** Formats an OLAP grid: rows and columns of its cube laid out as the cross-tab grid formatter does. */
class OlapGridFormatter extends GridObjectFormatter {
	OlapGridFormatter(ReportObject reportObject, CellRange gridContext, DataSet dataSource, FormatState formatState, FormatContext cellFormatter, CrossTabCursor totaller, Map cellFormats) {
		super(reportObject, gridContext, dataSource, formatState, cellFormatter, totaller, cellFormats);
	}

	/** The grid's values come from its value source, as for a cross-tab (CrossTabFormatter). */
	OlapGridFormatter(OlapGridObject grid, CellRange cellRange, DataMode dataMode, FormatState formatState, FormatContext formatContext, FieldValueSource values) {
		super(grid, cellRange, null, formatState, formatContext, CrossTabFormatter.getTotals(values), null);
	}
}
