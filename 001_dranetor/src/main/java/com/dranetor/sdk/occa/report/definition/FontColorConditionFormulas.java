/*
 * Keeps one formula per type in the list slot equal to the type's value(); slots past the end or
 * never set read as null.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of FontColor, one per FontColorConditionFormulaType.
 */
public class FontColorConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(FontColorConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(FontColorConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls first: on an empty list, setting size (value 2) adds three nulls and
		// then fills slot 2.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
