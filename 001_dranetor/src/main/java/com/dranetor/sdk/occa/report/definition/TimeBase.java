/*
 * Twelve- or twenty-four-hour clock choice, coded 0 and 1.
 */
package com.dranetor.sdk.occa.report.definition;

public enum TimeBase {
	TwelveHour(0),
	TwentyFourHour(1);

	private final int value;

	private TimeBase(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
