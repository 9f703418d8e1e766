package com.dranetor.sdk.occa.report.data;

/**
 * The order for default values: none, or ascending or descending alphabetically, numerically or by
 * date and time, with codes 0 to 6.
 */
public enum ParameterSortOrder {
	noSort(0),
	alphabeticalAscending(1),
	alphabeticalDescending(2),
	numericalAscending(3),
	numericalDescending(4),
	datetimeAscending(5),
	datetimeDescending(6);

	private final int value;

	private ParameterSortOrder(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
