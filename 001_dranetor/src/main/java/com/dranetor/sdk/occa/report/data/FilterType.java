/*
 * Whether a filter applies to records, to groups or at view time.
 */
package com.dranetor.sdk.occa.report.data;

public enum FilterType {
	record(0),
	group(1),
	viewTime(2);

	private final int value;

	private FilterType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
