package com.dranetor.sdk.occa.report.data;

/**
 * Whether default values are sorted by value (0) or by description (1).
 */
public enum ParameterSortMethod {
	basedOnValue(0),
	basedOnDescription(1);

	private final int value;

	private ParameterSortMethod(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
