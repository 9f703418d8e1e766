/*
 * Error codes the SDK can report, each a fixed negative int returned by value().
 */
package com.dranetor.sdk.occa.report.lib;

public enum ReportSDKError {
	failed(-2147467259),
	invalidReportObjectName(-2147213313),
	invalidChartObject(-2147213312);

	private final int value;

	private ReportSDKError(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
