/*
 * Two line spacing modes, each tied to a fixed int code returned by value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum LineSpacingType {
	multipleSpacing(0),
	exactSpacing(1);

	private final int value;

	private LineSpacingType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
