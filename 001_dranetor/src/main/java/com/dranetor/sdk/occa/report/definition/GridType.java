/*
 * Grid line choices, declared from both(3) down to none(0), so ordinal() runs opposite to value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum GridType {
	both(3),
	major(2),
	minor(1),
	none(0);

	private final int value;

	private GridType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
