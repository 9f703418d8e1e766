/*
 * Stores condition formulas by slot index; the list grows on writes, and reads of unset slots give
 * null.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of GroupOptions, one per GroupOptionsConditionFormulaType.
 */
public class GroupOptionsConditionFormulas extends ModelList<IDataConditionFormula> {
	public IDataConditionFormula getFormula(GroupOptionsConditionFormulaType type) {
		// A slot past the end gives null rather than an exception.
		return type.value() < size() ? get(type.value()) : null;
	}

	public void setFormula(GroupOptionsConditionFormulaType type, IDataConditionFormula formula) {
		// Pads with nulls up to the slot: setting sortDirection (1) on an empty list adds two
		// nulls, then replaces index 1.
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		// The formula records its slot here, so its getConditionFormulaType matches the place it
		// was put.
		if (formula instanceof DataConditionFormula) {
			((DataConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
