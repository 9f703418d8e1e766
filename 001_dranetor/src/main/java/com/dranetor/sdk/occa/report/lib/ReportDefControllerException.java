/*
 * Carries the error code and message of a failed report definition change. Catching
 * ReportSDKException also catches it, and the static helper always throws, never returning.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure of a report definition change.
 */
public class ReportDefControllerException extends ReportSDKException {
	public ReportDefControllerException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportDefControllerException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportDefControllerException(int errorCode, String message) throws ReportDefControllerException {
		throw new ReportDefControllerException(errorCode, message);
	}
}
