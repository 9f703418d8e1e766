package com.dranetor.sdk.occa.report.lib;

/**
 * Base of the SDK's checked exceptions: a message with the numeric error code of the failure.
 */
public class ReportSDKExceptionBase extends Exception {
	private final int errorCode;

	public ReportSDKExceptionBase(int errorCode, String message) {
		this(errorCode, message, null);
	}

	public ReportSDKExceptionBase(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int errorCode() {
		return errorCode;
	}
}
