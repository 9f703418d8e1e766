/*
 * Names the condition formulas a date-time format can hold; value() is the slot each takes in
 * DateTimeFieldFormatConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum DateTimeFieldFormatConditionFormulaType implements ConditionFormulaType {
	dateTimeOrder(0),
	dateTimeSeparator(1);

	private final int value;

	private DateTimeFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
