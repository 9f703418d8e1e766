/*
 * Keeps border condition formulas in a list, each at the index given by its type's value.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of Border, one per BorderConditionFormulaType.
 */
public class BorderConditionFormulas extends ModelList<IConditionFormula> {
	/**
	 * A slot past the end of the list gives null.
	 */
	public IConditionFormula getFormula(BorderConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(BorderConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls so that set stays in range. Setting topLineStyle, whose value is 7, on
		// an empty list first adds eight nulls.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
