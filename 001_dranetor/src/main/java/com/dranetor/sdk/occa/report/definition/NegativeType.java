/*
 * Four negative number styles with fixed int codes 0 to 3 returned by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum NegativeType {
	notNegative(0),
	leadingMinus(1),
	trailingMinus(2),
	bracketed(3);

	private final int value;

	private NegativeType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
