/*
 * Cursor types with integer codes; the only one is readAndWrite, with code 0.
 */
package com.dranetor.sdk.occa.report.data;

public enum CursorType {
	readAndWrite(0);

	private final int value;

	private CursorType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
