package com.dranetor.sdk.occa.report.formulaservice;

/** An argument of a formula language function: its name and value type. */
public class FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject {
	private FormulaValueType m_FormulaValueType;

	public void setFormulaValueType(FormulaValueType formulaValueType) {
		m_FormulaValueType = formulaValueType;
	}
}
