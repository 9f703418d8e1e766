/*
 * Year display options: short, long or none, coded 0 to 2.
 */
package com.dranetor.sdk.occa.report.definition;

public enum YearFormat {
	shortYear(0),
	longYear(1),
	noYear(2);

	private final int value;

	private YearFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
