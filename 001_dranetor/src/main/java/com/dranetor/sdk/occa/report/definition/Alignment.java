/*
 * Lists the horizontal alignments with int values 0 to 5, where 0 is useDefault.
 */
package com.dranetor.sdk.occa.report.definition;

public enum Alignment {
	useDefault(0),
	left(1),
	horizontalCenter(2),
	right(3),
	justified(4),
	decimal(5);

	private final int value;

	private Alignment(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
