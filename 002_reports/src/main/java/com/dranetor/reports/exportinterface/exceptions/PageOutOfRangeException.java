package com.dranetor.reports.exportinterface.exceptions;

/** The first page asked for lies beyond the last page of the report. */
public class PageOutOfRangeException extends ExportException {
	private static final long serialVersionUID = 1L;
}
