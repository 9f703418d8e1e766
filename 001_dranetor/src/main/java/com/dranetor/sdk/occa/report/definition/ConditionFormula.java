package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * A condition formula; its type is the slot of the condition formulas it was put in.
 */
public class ConditionFormula extends ModelObject implements IConditionFormula {
	private ConditionFormulaType m_ConditionFormulaType;
	private String m_Text;
	private FormulaSyntax m_Syntax;
	private FormulaNullTreatment m_FormulaNullTreatment;

	public ConditionFormulaType getConditionFormulaType() {
		return m_ConditionFormulaType;
	}

	/** Set by the condition formulas a formula is put in. */
	void setConditionFormulaType(ConditionFormulaType type) {
		m_ConditionFormulaType = type;
	}

	public String getText() {
		return m_Text;
	}

	public void setText(String text) {
		m_Text = text;
	}

	public FormulaSyntax getSyntax() {
		return m_Syntax;
	}

	public void setSyntax(FormulaSyntax syntax) {
		m_Syntax = syntax;
	}

	public FormulaNullTreatment getFormulaNullTreatment() {
		return m_FormulaNullTreatment;
	}

	public void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment) {
		m_FormulaNullTreatment = formulaNullTreatment;
	}
}
