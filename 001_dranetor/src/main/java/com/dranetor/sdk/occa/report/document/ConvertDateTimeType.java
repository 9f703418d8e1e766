/*
 * Ways to convert date-time values: to a string, to a date, or kept as they are, coded 0 to 2.
 */
package com.dranetor.sdk.occa.report.document;

public enum ConvertDateTimeType {
	toString(0),
	toDate(1),
	keepDateTimeType(2);

	private final int value;

	private ConvertDateTimeType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
