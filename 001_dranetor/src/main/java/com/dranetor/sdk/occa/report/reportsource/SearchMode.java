/*
 * The direction of a text search, forward 0 and backward 1, as value() returns them.
 */
package com.dranetor.sdk.occa.report.reportsource;

public enum SearchMode {
	forward(0),
	backward(1);

	private final int value;

	private SearchMode(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
