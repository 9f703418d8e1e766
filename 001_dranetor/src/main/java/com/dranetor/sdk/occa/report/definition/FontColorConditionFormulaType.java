/*
 * Names the condition formulas a font color can hold; value() is the slot each takes in
 * FontColorConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum FontColorConditionFormulaType implements ConditionFormulaType {
	color(0),
	name(1),
	size(2),
	strikeout(3),
	style(4),
	underline(5);

	private final int value;

	private FontColorConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
