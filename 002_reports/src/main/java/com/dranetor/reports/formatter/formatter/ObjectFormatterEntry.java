package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.ReportObject;

/** An entry of a section's list of objects to format: the report object it stands for. */
public interface ObjectFormatterEntry {
	ReportObject getReportObject();
}
