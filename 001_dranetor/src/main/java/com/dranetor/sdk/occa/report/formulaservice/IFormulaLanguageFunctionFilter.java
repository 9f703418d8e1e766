/*
 * Read access to a function name, its syntax and its visible syntax.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;

public interface IFormulaLanguageFunctionFilter {
	String getName();
	FormulaSyntax getSyntax();
	FormulaSyntax getVisibleSyntax();
}
