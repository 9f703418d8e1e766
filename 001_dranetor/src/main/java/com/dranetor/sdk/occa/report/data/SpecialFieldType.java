package com.dranetor.sdk.occa.report.data;

/**
 * The kinds of special field; only report path, code 0, is defined.
 */
public enum SpecialFieldType {
	reportPath(0);

	private final int value;

	private SpecialFieldType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
