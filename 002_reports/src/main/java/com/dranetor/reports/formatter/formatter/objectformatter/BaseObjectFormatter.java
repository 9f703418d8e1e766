package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.BaseObject;
import com.dranetor.reports.reportdefinition.CellRange;

/** Formats a report object without content of its own (a plain box of the definition): it is shown at its definition size with its border and adornments. */
class BaseObjectFormatter extends FormattedReportObject {
	BaseObjectFormatter(Boundary start, Boundary end, BaseObject baseObject, CellRange mergedFormat) throws FormatterException {
		super(start, end, baseObject, mergedFormat);
	}
}
