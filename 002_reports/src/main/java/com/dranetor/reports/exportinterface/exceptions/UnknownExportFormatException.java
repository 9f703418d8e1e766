package com.dranetor.reports.exportinterface.exceptions;

/** The export format asked for is not one the format exporter writes. */
public class UnknownExportFormatException extends ExportException {
	private static final long serialVersionUID = 1L;
}
