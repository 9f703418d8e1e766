/*
 * Carries the error code, message and optional cause of a failure the server reported. Catching
 * ReportSDKException also catches it, and the static helper always throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure the report server reported.
 */
public class ReportSDKServerException extends ReportSDKException {
	public ReportSDKServerException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKServerException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKServerException(int errorCode, String message) throws ReportSDKServerException {
		throw new ReportSDKServerException(errorCode, message);
	}
}
