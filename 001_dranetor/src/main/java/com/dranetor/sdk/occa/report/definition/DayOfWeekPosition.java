/*
 * Where the day of the week sits, leading or trailing, with int codes 0 and 1 from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DayOfWeekPosition {
	leadingPosition(0),
	trailingPosition(1);

	private final int value;

	private DayOfWeekPosition(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
