/*
 * Intervals by which date and time groups break up their records, each with a fixed integer code
 * from 0 to 11.
 */
package com.dranetor.sdk.occa.report.data;

public enum DateCondition {
	daily(0),
	weekly(1),
	biweekly(2),
	semimonthly(3),
	monthly(4),
	quarterly(5),
	semiannually(6),
	annually(7),
	second(8),
	minute(9),
	hour(10),
	amPm(11);

	private final int value;

	private DateCondition(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
