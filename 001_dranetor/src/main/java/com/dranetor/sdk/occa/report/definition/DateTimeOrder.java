/*
 * Orders of the date and time parts, each with a fixed int code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DateTimeOrder {
	dateThenTime(0),
	timeThenDate(1),
	dateOnly(2),
	timeOnly(3);

	private final int value;

	private DateTimeOrder(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
