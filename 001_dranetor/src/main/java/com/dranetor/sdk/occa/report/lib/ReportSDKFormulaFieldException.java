/*
 * Carries the error code, message and optional cause of a formula field failure. Catching
 * ReportSDKException also catches it, and the static helper always throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure in handling a formula field.
 */
public class ReportSDKFormulaFieldException extends ReportSDKException {
	public ReportSDKFormulaFieldException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKFormulaFieldException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKFormulaFieldException(int errorCode, String message) throws ReportSDKFormulaFieldException {
		throw new ReportSDKFormulaFieldException(errorCode, message);
	}
}
