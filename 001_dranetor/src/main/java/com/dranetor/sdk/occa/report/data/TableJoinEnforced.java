/*
 * Lists the join enforcement choices, each with its own power-of-two int value.
 */
package com.dranetor.sdk.occa.report.data;

public enum TableJoinEnforced {
	notEnforced(1),
	from(2),
	to(4),
	both(8);

	private final int value;

	private TableJoinEnforced(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
