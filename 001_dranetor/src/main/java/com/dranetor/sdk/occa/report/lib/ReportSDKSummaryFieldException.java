/*
 * Carries the error code, message and optional cause of a summary field failure. Catching
 * ReportSDKException also catches it, and the static helper always throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure in handling a summary field.
 */
public class ReportSDKSummaryFieldException extends ReportSDKException {
	public ReportSDKSummaryFieldException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKSummaryFieldException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKSummaryFieldException(int errorCode, String message) throws ReportSDKSummaryFieldException {
		throw new ReportSDKSummaryFieldException(errorCode, message);
	}
}
