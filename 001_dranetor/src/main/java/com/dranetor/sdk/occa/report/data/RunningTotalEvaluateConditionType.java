package com.dranetor.sdk.occa.report.data;

/**
 * When a running total adds a value: for each record, on a change of a field, on a change of a
 * group (the condition is then the group), or when a formula is true.
 */
public enum RunningTotalEvaluateConditionType {
	foreachrecord(0),
	onchangeoffield(1),
	onchangeofgroup(2),
	useformula(3);

	private final int value;

	private RunningTotalEvaluateConditionType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
