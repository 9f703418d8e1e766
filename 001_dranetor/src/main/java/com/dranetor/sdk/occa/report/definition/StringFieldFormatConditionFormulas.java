/*
 * Keeps one formula per type at the index equal to its code; unfilled slots read null, and
 * setFormula stamps the type on a ConditionFormula.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of StringFieldFormat, one per StringFieldFormatConditionFormulaType.
 */
public class StringFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(StringFieldFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(StringFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls first: textFormat (1) on an empty list adds two entries, then sets index
		// 1.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
