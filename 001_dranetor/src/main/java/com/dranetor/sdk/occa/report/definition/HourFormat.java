/*
 * Ways to print the hour, or to leave it out, each with a fixed int code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum HourFormat {
	numericHour(0),
	noLeadingZeroNumericHour(1),
	noHour(2);

	private final int value;

	private HourFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
