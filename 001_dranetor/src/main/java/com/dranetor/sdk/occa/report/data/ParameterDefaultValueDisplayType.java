package com.dranetor.sdk.occa.report.data;

/**
 * Whether default values show with description and value (0) or with the description only (1).
 * value() returns that code.
 */
public enum ParameterDefaultValueDisplayType {
	displayDescriptionAndValue(0),
	displayDescriptionOnly(1);

	private final int value;

	private ParameterDefaultValueDisplayType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
