package com.dranetor.sdk.occa.report.data;

/**
 * When a running total starts again: never, on a change of field or group, or by a formula, with
 * codes 0 to 3.
 */
public enum RunningTotalResetConditionType {
	never(0),
	onchangeoffield(1),
	onchangeofgroup(2),
	useformula(3);

	private final int value;

	private RunningTotalResetConditionType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
