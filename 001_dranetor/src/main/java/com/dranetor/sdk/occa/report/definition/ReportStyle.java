/*
 * Report style with one constant, none, coded as 0.
 */
package com.dranetor.sdk.occa.report.definition;

public enum ReportStyle {
	none(0);

	private final int value;

	private ReportStyle(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
