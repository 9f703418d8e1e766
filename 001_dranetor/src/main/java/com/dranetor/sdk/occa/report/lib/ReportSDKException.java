package com.dranetor.sdk.occa.report.lib;

/**
 * The exception the SDK's calls throw; its subclasses tell the area of the failure.
 */
public class ReportSDKException extends ReportSDKExceptionBase {
	public ReportSDKException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwReportSDKException(int errorCode, String message) throws ReportSDKException {
		throw new ReportSDKException(errorCode, message);
	}

	public static void throwReportSDKException(int errorCode, String message, Throwable cause) throws ReportSDKException {
		throw new ReportSDKException(errorCode, message, cause);
	}
}
