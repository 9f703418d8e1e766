/*
 * Stores condition formulas by slot, using each type's value() as the index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of CommonFieldFormat, one per CommonFieldFormatConditionFormulaType.
 */
public class CommonFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(CommonFieldFormatConditionFormulaType type) {
		// An index past the end gives null, so with only displyString's slot present,
		// suppressIfDuplicated returns null.
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(CommonFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls so set always gets a valid index.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		// Only a ConditionFormula has its type stamped here.
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
