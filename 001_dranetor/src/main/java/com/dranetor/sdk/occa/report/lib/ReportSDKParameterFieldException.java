/*
 * Carries the error code, message and optional cause of a parameter field failure. Catching
 * ReportSDKException also catches it, and the static helper always throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure in handling a parameter field.
 */
public class ReportSDKParameterFieldException extends ReportSDKException {
	public ReportSDKParameterFieldException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKParameterFieldException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKParameterFieldException(int errorCode, String message) throws ReportSDKParameterFieldException {
		throw new ReportSDKParameterFieldException(errorCode, message);
	}
}
