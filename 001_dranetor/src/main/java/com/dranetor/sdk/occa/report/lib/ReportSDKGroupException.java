/*
 * Carries the error code, message and optional cause of a group failure. Catching
 * ReportSDKException also catches it, and the static helper always throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure in handling a group.
 */
public class ReportSDKGroupException extends ReportSDKException {
	public ReportSDKGroupException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKGroupException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKGroupException(int errorCode, String message) throws ReportSDKGroupException {
		throw new ReportSDKGroupException(errorCode, message);
	}
}
