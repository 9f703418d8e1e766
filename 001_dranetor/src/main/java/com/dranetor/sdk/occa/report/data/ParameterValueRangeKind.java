package com.dranetor.sdk.occa.report.data;

/**
 * Whether a parameter takes ranges (0), discrete values (1) or both (2).
 */
public enum ParameterValueRangeKind {
	range(0),
	discrete(1),
	discreteAndRange(2);

	private final int value;

	private ParameterValueRangeKind(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
