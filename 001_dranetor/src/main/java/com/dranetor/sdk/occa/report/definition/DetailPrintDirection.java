/*
 * Order in which detail records are placed, across first or down first, coded 0 and 1 by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum DetailPrintDirection {
	acrossThenDown(0),
	downThenAcross(1);

	private final int value;

	private DetailPrintDirection(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
