/*
 * Marks that may enclose the day-of-week name, none included, each with a fixed int code from
 * value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DayOfWeekEnclosure {
	none(0),
	inParentheses(1),
	inFWParentheses(2),
	inSquareBrackets(3),
	inFWSquareBrackets(4);

	private final int value;

	private DayOfWeekEnclosure(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
