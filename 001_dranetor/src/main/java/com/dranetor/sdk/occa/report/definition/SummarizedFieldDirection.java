/*
 * Direction a summarized field runs, with vertical coded 0 and horizontal 1.
 */
package com.dranetor.sdk.occa.report.definition;

public enum SummarizedFieldDirection {
	vertical(0),
	horizontal(1);

	private final int value;

	private SummarizedFieldDirection(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
