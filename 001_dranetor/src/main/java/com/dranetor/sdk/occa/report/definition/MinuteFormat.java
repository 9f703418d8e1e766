/*
 * Three minute display formats with fixed int codes 0 to 2 returned by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum MinuteFormat {
	numericMinute(0),
	noLeadingZeroNumericMinute(1),
	noMinute(2);

	private final int value;

	private MinuteFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
