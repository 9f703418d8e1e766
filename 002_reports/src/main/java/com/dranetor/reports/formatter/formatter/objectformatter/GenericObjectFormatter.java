package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.GenericObject;
import com.dranetor.reports.reportdefinition.CellRange;

/** Formats a generic (embedded) object: it is shown at its definition size with its border and adornments. */
class GenericObjectFormatter extends FormattedReportObject {
	GenericObjectFormatter(Boundary start, Boundary end, GenericObject genericObject, CellRange mergedFormat) throws FormatterException {
		super(start, end, genericObject, mergedFormat);
	}
}
