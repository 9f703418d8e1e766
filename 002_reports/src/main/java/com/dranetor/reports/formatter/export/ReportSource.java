package com.dranetor.reports.formatter.export;

import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.reportdefinition.ReportDocument;

/** The report a format exporter and its destination are exporting. */
class ReportSource implements IReportExportInfo {
	private final ReportDocument report;

	ReportSource(ReportDocument report) {
		this.report = report;
	}
}
