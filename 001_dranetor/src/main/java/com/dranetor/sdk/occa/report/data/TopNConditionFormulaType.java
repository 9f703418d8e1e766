/*
 * Holds the single condition-formula slot of a TopN sort, whose value 0 indexes
 * TopNConditionFormulas.
 */
package com.dranetor.sdk.occa.report.data;

public enum TopNConditionFormulaType implements ConditionFormulaType {
	topNCount(0);

	private final int value;

	private TopNConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
