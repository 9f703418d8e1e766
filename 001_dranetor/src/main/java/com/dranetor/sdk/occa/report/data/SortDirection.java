package com.dranetor.sdk.occa.report.data;

/**
 * Sort directions: ascending, descending, none, or top or bottom by count or by percentage, with
 * codes 0 to 6.
 */
public enum SortDirection {
	ascendingOrder(0),
	descendingOrder(1),
	noSort(2),
	topNOrder(3),
	bottomNOrder(4),
	topNPercentage(5),
	bottomNPercentage(6);

	private final int value;

	private SortDirection(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
