/*
 * Lists the chart grouping choices: all records, each record, or on change of group, as values 0
 * to 2.
 */
package com.dranetor.sdk.occa.report.definition;

public enum ChartGroupType {
	forAllRecords(0),
	forEachRecord(1),
	onChangeOfGroup(2);

	private final int value;

	private ChartGroupType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
