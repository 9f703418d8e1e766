/*
 * Outcome data for a formula: an error list, a value type and an integer options value. The
 * FormulaErrors list is created empty and has no setter, so errors are added through the list that
 * getFormulaErrors returns.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class FormulaResult extends ModelObject {
	private FormulaErrors m_FormulaErrors = new FormulaErrors();
	private FormulaValueType m_FormulaValueType;
	private int m_Options;

	public FormulaErrors getFormulaErrors() {
		return m_FormulaErrors;
	}

	public FormulaValueType getFormulaValueType() {
		return m_FormulaValueType;
	}

	public int getOptions() {
		return m_Options;
	}

	public void setOptions(int options) {
		m_Options = options;
	}

	public void setFormulaValueType(FormulaValueType formulaValueType) {
		m_FormulaValueType = formulaValueType;
	}
}
