package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ObjectValueSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.UnlinkedObject;

/**
 * Formats an object not linked to the report's records (a chart over its own data) in the state's
 * row and border: laid out at its size and bound to its values, drawn as its chart type.
 */
class UnlinkedObjectFormatter extends SectionFormatterBase {
	private final ReportObject reportObject;
	private final CellRange cellRange;
	private final FieldValueSource fieldValueSource;
	private FormattedReportObject formatted;

	UnlinkedObjectFormatter(ReportObject reportObject, CellRange cellRange, DataMode dataMode, FormatState formatState, FieldValueSource fieldValueSource, ObjectValueSource objectValueSource) {
		super(formatState);
		this.reportObject = reportObject;
		this.cellRange = cellRange;
		this.fieldValueSource = fieldValueSource;
	}

	protected void layoutContent() throws FormatterException {
		formatted = FormattedReportObject.create(state.rowContext, state.borderInfo, reportObject, cellRange, DataMode.DEFAULT);
		formatted.layout(cellRange, state.minimumOnly, state.metaElements, state.getLayoutOptions());
		((ChartFormatter) formatted).bind(fieldValueSource, ((UnlinkedObject) reportObject).getGraphProperties().getChartType());
	}

	protected FormattedPage getLayout() {
		return formatted;
	}
}
