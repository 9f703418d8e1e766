package com.dranetor.sdk.occa.report.data;

/**
 * A formula that computes one property of its owner, the property its ConditionFormulaType names.
 */
public interface IDataConditionFormula extends IFormula, com.dranetor.sdk.occa.report.definition.IConditionFormula {
	ConditionFormulaType getConditionFormulaType();

	void setText(String text);

	void setSyntax(FormulaSyntax syntax);

	void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment);
}
