/*
 * Carries the error code, message and optional cause of a failure in prompting for parameter
 * values. It is a ReportSDKException, so a catch of that type also takes it.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A failure in prompting for parameter values.
 */
public class PromptingException extends ReportSDKException {
	public PromptingException(int errorCode, String message) {
		super(errorCode, message);
	}

	public PromptingException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

	public static void throwPromptingException(int errorCode, String message) throws PromptingException {
		throw new PromptingException(errorCode, message);
	}

	/**
	 * This helper accepts only a ReportSDKException as the cause; any other Throwable has to go
	 * through the constructor.
	 */
	public static void throwPromptingException(int errorCode, String message, ReportSDKException cause)
			throws PromptingException {
		throw new PromptingException(errorCode, message, cause);
	}
}
