/*
 * Five month display formats with fixed int codes 0 to 4 returned by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum MonthFormat {
	numericMonth(0),
	leadingZeroNumericMonth(1),
	shortMonth(2),
	longMonth(3),
	noMonth(4);

	private final int value;

	private MonthFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
