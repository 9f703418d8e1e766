/*
 * Lists the condition-formula slots for a border, one for each border property, with values 0 to 7
 * that index BorderConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum BorderConditionFormulaType implements ConditionFormulaType {
	backgroundColor(0),
	borderColor(1),
	bottomLineStyle(2),
	hasDropShadow(3),
	leftLineStyle(4),
	rightLineStyle(5),
	tightHorizontal(6),
	topLineStyle(7);

	private final int value;

	private BorderConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
