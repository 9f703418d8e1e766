/*
 * Keeps the condition formulas of a boolean field format in a list, each at the index given by its
 * type's value.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of BooleanFieldFormat, one per BooleanFieldFormatConditionFormulaType.
 */
public class BooleanFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	/**
	 * Returns null when the list has not yet grown to that index.
	 */
	public IConditionFormula getFormula(BooleanFieldFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(BooleanFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls so that set stays in range. For outputFormat, whose value is 0, an empty
		// list gets one null first.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
