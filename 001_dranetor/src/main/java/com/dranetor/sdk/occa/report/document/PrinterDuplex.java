package com.dranetor.sdk.occa.report.document;

public enum PrinterDuplex {
	useDefault(0);

	private final int value;

	private PrinterDuplex(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The constant of the given duplex code; a mode this enum does not name is left to the printer (useDefault). */
	public static PrinterDuplex from_int(int value) {
		for (PrinterDuplex c : values()) {
			if (c.value == value) {
				return c;
			}
		}
		return useDefault;
	}
}
