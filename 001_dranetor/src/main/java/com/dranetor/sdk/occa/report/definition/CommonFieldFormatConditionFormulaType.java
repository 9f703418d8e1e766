/*
 * Names the condition formula slots of a common field format; value() is the list index
 * CommonFieldFormatConditionFormulas reads and writes.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum CommonFieldFormatConditionFormulaType implements ConditionFormulaType {
	displayString(0),
	suppressIfDuplicated(1);

	private final int value;

	private CommonFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
