/*
 * Five line styles with fixed int codes 0 to 4 that follow declaration order.
 */
package com.dranetor.sdk.occa.report.definition;

public enum LineStyle {
	noLine(0),
	singleLine(1),
	doubleLine(2),
	dashedLine(3),
	dottedLine(4);

	private final int value;

	private LineStyle(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
