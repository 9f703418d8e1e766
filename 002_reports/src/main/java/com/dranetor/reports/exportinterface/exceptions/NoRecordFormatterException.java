package com.dranetor.reports.exportinterface.exceptions;

/** No record formatter could be made for the report (or subreport) to export. */
public class NoRecordFormatterException extends ExportException {
	private static final long serialVersionUID = 1L;
}
