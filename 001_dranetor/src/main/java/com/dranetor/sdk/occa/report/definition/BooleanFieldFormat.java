/*
 * Holds the format of a boolean field: the output form it is printed in and the condition formulas
 * keyed by BooleanFieldFormatConditionFormulaType.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class BooleanFieldFormat extends ModelObject implements IBooleanFieldFormat {
	/**
	 * Starts empty, and formulas are added through its setFormula.
	 */
	private BooleanFieldFormatConditionFormulas m_ConditionFormulas = new BooleanFieldFormatConditionFormulas();
	/**
	 * Has no default, so getOutputFormat returns null until it is set.
	 */
	private BooleanOutputFormat m_OutputFormat;

	public BooleanFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public BooleanOutputFormat getOutputFormat() {
		return m_OutputFormat;
	}

	public void setConditionFormulas(BooleanFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setOutputFormat(BooleanOutputFormat outputFormat) {
		m_OutputFormat = outputFormat;
	}
}
