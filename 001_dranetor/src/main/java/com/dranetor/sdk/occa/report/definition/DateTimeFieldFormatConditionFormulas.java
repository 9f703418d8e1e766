/*
 * Keeps one formula per type in the list slot equal to the type's value(); slots past the end or
 * never set read as null.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of DateTimeFieldFormat, one per DateTimeFieldFormatConditionFormulaType.
 */
public class DateTimeFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(DateTimeFieldFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(DateTimeFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls first: on an empty list, dateTimeSeparator adds two nulls and then fills
		// slot 1. Setting a type again replaces its formula, and a null type throws here.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
