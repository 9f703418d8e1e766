/*
 * Lists the five ways to print a boolean, from trueOrFalse at 0 to oneOrZero at 4.
 */
package com.dranetor.sdk.occa.report.definition;

public enum BooleanOutputFormat {
	trueOrFalse(0),
	TOrF(1),
	yesOrNo(2),
	YOrN(3),
	oneOrZero(4);

	private final int value;

	private BooleanOutputFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
