/*
 * Page orientations, each paired with a fixed integer code from 0 to 2 that value() returns.
 */
package com.dranetor.sdk.occa.report.document;

public enum PaperOrientation {
	landscape(0),
	portrait(1),
	useDefault(2);

	private final int value;

	private PaperOrientation(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given value. */
	public static PaperOrientation from_int(int value) {
		for (PaperOrientation c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		// Unlike PaperSize.from_int, an unknown code such as 3 is rejected here rather than mapped
		// to useDefault.
		throw new IllegalArgumentException("no PaperOrientation of value " + value);
	}
}
