/*
 * Declares no constants; it keeps the int value() form shared with the other ConditionFormulaType
 * enums.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum ObjectReplacementConditionFormulaType implements ConditionFormulaType {
	;

	private final int value;

	private ObjectReplacementConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
