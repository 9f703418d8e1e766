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
}
