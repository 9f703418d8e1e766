/*
 * Carries the error code, message and optional cause of a failed client document call. Catching
 * ReportSDKException also catches it.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A failure of a client document call.
 */
public class ReportSDKClientDocException extends ReportSDKException {
	public ReportSDKClientDocException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKClientDocException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKClientDocException(int errorCode, String message) throws ReportSDKClientDocException {
		throw new ReportSDKClientDocException(errorCode, message);
	}

	/**
	 * The cause is kept on the new exception, so its stack trace is reported along with this one;
	 * like the other helper, this always throws.
	 */
	public static void throwReportSDKClientDocException(int errorCode, String message, Throwable cause)
			throws ReportSDKClientDocException {
		throw new ReportSDKClientDocException(errorCode, message, cause);
	}
}
