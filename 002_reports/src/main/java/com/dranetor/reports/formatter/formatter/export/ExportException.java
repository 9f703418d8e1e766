package com.dranetor.reports.formatter.formatter.export;

import com.dranetor.reports.common.ReportException;

/** A failure while saving a formatted object for export. */
public class ExportException extends ReportException {
	private static final long serialVersionUID = 1L;

	public ExportException(Throwable cause) {
		super(cause);
	}
}
