/*
 * Stores date condition formulas by slot index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of DateFieldFormat, one per DateFieldFormatConditionFormulaType.
 */
public class DateFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(DateFieldFormatConditionFormulaType type) {
		// An index past the end gives null.
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(DateFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Setting yearFormat on an empty list first adds 15 nulls, for indexes 0 to 14.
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
