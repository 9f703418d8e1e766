/*
 * Long date default, short date default, or no default, each with an integer code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DateSystemDefaultType {
	useLongDate(0),
	useShortDate(1),
	notUsingDefaults(2);

	private final int value;

	private DateSystemDefaultType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
