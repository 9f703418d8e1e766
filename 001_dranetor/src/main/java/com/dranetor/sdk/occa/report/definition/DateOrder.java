/*
 * The three orders of year, month and day in a date, each with an integer code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DateOrder {
	yearMonthDay(0),
	dayMonthYear(1),
	monthDayYear(2);

	private final int value;

	private DateOrder(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
