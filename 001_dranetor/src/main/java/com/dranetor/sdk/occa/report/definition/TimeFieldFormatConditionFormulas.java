/*
 * Keeps one formula per type at the index equal to its code; unfilled slots read null, and
 * setFormula stamps the type on a ConditionFormula.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of TimeFieldFormat, one per TimeFieldFormatConditionFormulaType.
 */
public class TimeFieldFormatConditionFormulas extends ModelList<IConditionFormula> {
	public IConditionFormula getFormula(TimeFieldFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(TimeFieldFormatConditionFormulaType type, IConditionFormula formula) {
		// Pads with nulls first: timeBase (8) on an empty list adds nine entries, then sets index
		// 8.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
