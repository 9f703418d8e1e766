/*
 * Condition formula kinds for group options, each with the fixed number that value() returns.
 */
package com.dranetor.sdk.occa.report.data;

public enum GroupOptionsConditionFormulaType implements ConditionFormulaType {
	groupName(0),
	sortDirection(1);

	private final int value;

	private GroupOptionsConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
