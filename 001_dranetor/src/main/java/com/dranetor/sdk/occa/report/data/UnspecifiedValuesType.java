/*
 * Lists the three ways to handle values that no specified filter covers, with from_int mapping an
 * int value back to its constant.
 */
package com.dranetor.sdk.occa.report.data;

public enum UnspecifiedValuesType {
	discardOthers(0),
	groupAllOthersTogether(1),
	leaveInOwnGroups(2);

	private final int value;

	private UnspecifiedValuesType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given value. */
	public static UnspecifiedValuesType from_int(int value) {
		// Scans every constant, so a value outside 0 to 2 ends in the exception below.
		for (UnspecifiedValuesType c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		throw new IllegalArgumentException("no UnspecifiedValuesType of value " + value);
	}
}
