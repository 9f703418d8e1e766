package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ObjectValueSource;
import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * Formats an object not linked to the report's records (a chart over its own data) in the state's
 * row and border. (Binding it to its value sources needs the chart's report context, which no
 * caller provides yet.)
 */
class UnlinkedObjectFormatter extends SectionFormatterBase {
	private final ReportObject reportObject;
	private final CellRange cellRange;
	private FormattedReportObject formatted;

	UnlinkedObjectFormatter(ReportObject reportObject, CellRange cellRange, DataMode dataMode, FormatState formatState, FieldValueSource fieldValueSource, ObjectValueSource objectValueSource) {
		super(formatState);
		this.reportObject = reportObject;
		this.cellRange = cellRange;
	}

	protected void layoutContent() throws FormatterException {
		formatted = FormattedReportObject.create(state.rowContext, state.borderInfo, reportObject, cellRange, DataMode.DEFAULT);
	}

	protected FormattedPage getLayout() {
		return formatted;
	}
}
