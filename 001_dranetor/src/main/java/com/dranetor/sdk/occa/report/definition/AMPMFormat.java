/*
 * Lists the two AM/PM placements, before and after, as values 0 and 1.
 */
package com.dranetor.sdk.occa.report.definition;

public enum AMPMFormat {
	before(0),
	after(1);

	private final int value;

	private AMPMFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
