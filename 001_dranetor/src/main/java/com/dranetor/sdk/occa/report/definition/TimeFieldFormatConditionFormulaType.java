/*
 * Time format properties a condition formula can set; codes 0 to 8 are the slot indexes in
 * TimeFieldFormatConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum TimeFieldFormatConditionFormulaType implements ConditionFormulaType {
	AMPMFormat(0),
	AMString(1),
	PMString(2),
	hourFormat(3),
	hourMinuteSeparator(4),
	minuteFormat(5),
	minuteSecondSeparator(6),
	secondFormat(7),
	timeBase(8);

	private final int value;

	private TimeFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
