/*
 * Operators that join two linked fields. Their codes are distinct powers of two, from 1 to 2048,
 * so each operator has its own bit.
 */
package com.dranetor.sdk.occa.report.data;

public enum FieldLinkOperator {
	andLink(1),
	orLink(2),
	equalLink(4),
	notEqualLink(8),
	lessThanLink(16),
	lessOrEqualLink(32),
	greaterThanLink(64),
	greaterOrEqualLink(128),
	plusLink(256),
	minusLink(512),
	multiplyLink(1024),
	divideLink(2048);

	private final int value;

	private FieldLinkOperator(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
