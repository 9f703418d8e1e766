/*
 * Holds the single condition-formula slot of a boolean format, whose value 0 is its index in
 * BooleanFieldFormatConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum BooleanFieldFormatConditionFormulaType implements ConditionFormulaType {
	outputFormat(0);

	private final int value;

	private BooleanFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
