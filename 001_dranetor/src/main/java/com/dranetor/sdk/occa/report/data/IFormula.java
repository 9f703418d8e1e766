package com.dranetor.sdk.occa.report.data;

/**
 * The read side of a formula: its syntax, its text and how it treats nulls.
 */
public interface IFormula {
	FormulaSyntax getSyntax();

	String getText();

	FormulaNullTreatment getFormulaNullTreatment();
}
