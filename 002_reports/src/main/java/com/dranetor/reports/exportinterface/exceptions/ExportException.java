package com.dranetor.reports.exportinterface.exceptions;

import com.dranetor.reports.common.ReportException;

/** A failure of an export: of the format exporter, the destination or the report content fed to them. */
public class ExportException extends ReportException {
	private static final long serialVersionUID = 1L;

	public ExportException() {
	}

	public ExportException(Throwable cause) {
		super(cause);
	}
}
