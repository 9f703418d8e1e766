package com.dranetor.sdk.occa.report.document;

public enum PaperSize {
	useDefault(0),
	user(1);

	private final int value;

	private PaperSize(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given paper size code; a size this enum does not name is left to the printer (useDefault). */
	public static PaperSize from_int(int value) {
		for (PaperSize c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return useDefault;
	}
}
