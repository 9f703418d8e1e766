/*
 * Text direction options, each with an integer code returned by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum ReadingOrder {
	leftToRight(0),
	rightToLeft(1);

	private final int value;

	private ReadingOrder(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
