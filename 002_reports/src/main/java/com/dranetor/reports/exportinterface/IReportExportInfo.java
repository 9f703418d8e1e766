package com.dranetor.reports.exportinterface;

/** What exporters may learn about the report being exported. */
public interface IReportExportInfo {
}
