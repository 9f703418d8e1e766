package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.formatter.formatter.objectformatter.FormatResult;

/** One record of a report formatted by a record formatter: the sections formatted for it. */
public interface FormattedRecord {
	/** The formatted section of the record; null when nothing of it is shown. */
	FormatResult getSection();
}
