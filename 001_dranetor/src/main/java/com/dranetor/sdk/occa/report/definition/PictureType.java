/*
 * Enumerates picture formats, each carrying a fixed integer code that value() returns.
 */
package com.dranetor.sdk.occa.report.definition;

public enum PictureType {
	bitmap(0),
	dib(1),
	emf(2),
	jpg(3),
	png(4),
	unknown(5),
	wmf(6);

	private final int value;

	private PictureType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
