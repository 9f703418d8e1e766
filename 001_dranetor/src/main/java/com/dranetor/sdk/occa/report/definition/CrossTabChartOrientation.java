package com.dranetor.sdk.occa.report.definition;

public enum CrossTabChartOrientation {
	bothRows(0),
	bothColumns(1),
	firstColumn(2),
	firstRow(3),
	mixedColumnRow(4),
	mixedRowColumn(5),
	noData(6);

	private final int value;

	private CrossTabChartOrientation(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
