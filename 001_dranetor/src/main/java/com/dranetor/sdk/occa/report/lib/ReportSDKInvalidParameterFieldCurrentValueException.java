/*
 * Carries a parameter field current value that was not accepted, with an error code, message and
 * optional cause. It extends ReportSDKParameterFieldException, so a catch for parameter field
 * failures also takes it. The static helper's name drops the ReportSDK prefix, and it always
 * throws.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * A current value that a parameter field does not accept.
 */
public class ReportSDKInvalidParameterFieldCurrentValueException extends ReportSDKParameterFieldException {
	public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String message) {
		super(errorCode, message);
	}

	public ReportSDKInvalidParameterFieldCurrentValueException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwInvalidParameterFieldCurrentValueException(int errorCode, String message) throws ReportSDKInvalidParameterFieldCurrentValueException {
		throw new ReportSDKInvalidParameterFieldCurrentValueException(errorCode, message);
	}
}
