/*
 * Ways to show seconds in a time, each with an integer code.
 */
package com.dranetor.sdk.occa.report.definition;

public enum SecondFormat {
	numericSecond(0),
	noLeadingZeroNumericSecond(1),
	noSecond(2);

	private final int value;

	private SecondFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
