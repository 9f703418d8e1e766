/*
 * Keeps TopN condition formulas in a list, each at the index given by its type's value.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of TopN, one per TopNConditionFormulaType.
 */
public class TopNConditionFormulas extends ModelList<IDataConditionFormula> {
	/**
	 * An index past the end of the list gives null rather than an exception.
	 */
	public IDataConditionFormula getFormula(TopNConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(TopNConditionFormulaType type, IDataConditionFormula formula) {
		// Pads the list with nulls so that set stays in range. For topNCount, whose value is 0, an
		// empty list gets one null first, and set then replaces it.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		if (formula instanceof DataConditionFormula) {
			((DataConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
