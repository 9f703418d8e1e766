/*
 * Enumerates chart kinds, group through OLAP, with codes 0 to 3 in declaration order.
 */
package com.dranetor.sdk.occa.report.definition;

public enum ChartType {
	group(0),
	detail(1),
	crossTab(2),
	OLAP(3);

	private final int value;

	private ChartType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
