/*
 * Enumerates crosstab chart orientations; constants are not in code order, so ordinal() differs
 * from value(), e.g. firstRow has code 0 but ordinal 3.
 */
package com.dranetor.sdk.occa.report.definition;

public enum CrossTabChartOrientation {
	bothRows(1),
	bothColumns(3),
	firstColumn(2),
	firstRow(0),
	mixedColumnRow(5),
	mixedRowColumn(4),
	noData(6);

	private final int value;

	private CrossTabChartOrientation(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
