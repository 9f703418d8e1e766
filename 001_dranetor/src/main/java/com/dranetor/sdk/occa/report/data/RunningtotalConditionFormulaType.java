package com.dranetor.sdk.occa.report.data;

/**
 * An enum with no constants, so no instance of it exists and value() is never called on one.
 */
public enum RunningtotalConditionFormulaType implements ConditionFormulaType {
	;

	private final int value;

	private RunningtotalConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
