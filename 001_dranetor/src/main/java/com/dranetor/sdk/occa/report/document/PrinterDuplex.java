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
}
