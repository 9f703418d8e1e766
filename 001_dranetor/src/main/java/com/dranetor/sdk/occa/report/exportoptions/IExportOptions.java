/*
 * Read access to an export format and its options; ExportOptions implements it.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface IExportOptions {
	ReportExportFormat getExportFormatType();
	Object getFormatOptions();
}
