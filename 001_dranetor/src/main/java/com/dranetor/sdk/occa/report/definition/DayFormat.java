/*
 * Ways to print the day of a date, each with a fixed int code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DayFormat {
	numericDay(0),
	leadingZeroNumericDay(1),
	noDay(2);

	private final int value;

	private DayFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
