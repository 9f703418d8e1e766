/*
 * A list indexed by NumericFieldFormatConditionFormulaType.value() and grown on demand with null
 * slots.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of NumericFieldFormat, one per NumericFieldFormatConditionFormulaType.
 */
public class NumericFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	/**
	 * Returns null both for an unset slot and for a type past the end; for example, roundingFormat
	 * (11) on a list of size 9 gives null.
	 */
	public IConditionFormula getFormula(NumericFieldFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	/**
	 * For nDecimalPlaces (8) on an empty list, this pads nulls until the size is 9, covering slots
	 * 0 to 8, then sets slot 8.
	 */
	public void setFormula(NumericFieldFormatConditionFormulaType type, IConditionFormula formula) {
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		// Only ConditionFormula instances record their type; other IConditionFormula objects and
		// null are stored as given.
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
