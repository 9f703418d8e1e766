/*
 * String field properties a condition formula can set; codes 0 and 1 are the formula list slots.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum StringFieldFormatConditionFormulaType implements ConditionFormulaType {
	readingOrder(0),
	textFormat(1);

	private final int value;

	private StringFieldFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
