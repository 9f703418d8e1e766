/*
 * Short, long or no day-of-week name, coded 0, 1 and 2 by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DayOfWeekType {
	shortType(0),
	longType(1),
	noType(2);

	private final int value;

	private DayOfWeekType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
