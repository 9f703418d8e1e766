package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.SizedSection;
import com.dranetor.reports.reportdefinition.CellRange;

/** Formats a section placed as an object (sized section): it is shown at its definition size with its border and adornments. */
class SizedSectionFormatter extends FormattedReportObject {
	SizedSectionFormatter(Boundary start, Boundary end, SizedSection sizedSection, CellRange mergedFormat) throws FormatterException {
		super(start, end, sizedSection, mergedFormat);
	}
}
