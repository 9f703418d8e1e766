package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IFormula;

/**
 * A formula that computes one property of its owner, the property its ConditionFormulaType names.
 */
public interface IConditionFormula extends IFormula {
	ConditionFormulaType getConditionFormulaType();

	void setText(String text);

	void setSyntax(FormulaSyntax syntax);

	void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment);
}
