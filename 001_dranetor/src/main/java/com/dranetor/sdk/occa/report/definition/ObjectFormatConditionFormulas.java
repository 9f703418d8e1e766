/*
 * A list indexed by ObjectFormatConditionFormulaType.value() and grown on demand with null slots.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The condition formulas of ObjectFormat, one per ObjectFormatConditionFormulaType.
 */
public class ObjectFormatConditionFormulas extends ModelList<IConditionFormula> {
	/**
	 * Returns null for an unset slot and for a type past the end; for example, toolTipText (7) on
	 * a list of size 3 gives null.
	 */
	public IConditionFormula getFormula(ObjectFormatConditionFormulaType type) {
		return type.value() < size() ? get(type.value()) : null;
	}

	/**
	 * Pads with nulls up to the type's slot before setting: setting hyperlink (6) on an empty list
	 * gives size 7, with slots 0 to 5 null.
	 */
	public void setFormula(ObjectFormatConditionFormulaType type, IConditionFormula formula) {
		while (size() <= type.value()) {
			add(null);
		}
		set(type.value(), formula);
		// Only ConditionFormula instances record their type; other formulas and null are stored as
		// given.
		if (formula instanceof ConditionFormula) {
			((ConditionFormula) formula).setConditionFormulaType(type);
		}
	}
}
