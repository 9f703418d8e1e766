package com.dranetor.sdk.occa.report.data;

/**
 * How one end of a range is bounded: no bound, exclusive or inclusive, with codes 0 to 2.
 */
public enum RangeValueBoundType {
	noBound(0),
	exclusive(1),
	inclusive(2);

	private final int value;

	private RangeValueBoundType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
