package com.dranetor.sdk.occa.report.formulaservice;

/** A function of the formula language: the syntaxes it exists in, those it shows in, its arguments. */
public class FormulaLanguageFunctionObject extends FormulaLanguageObject {
	private FormulaSyntaxes m_Syntaxes;
	private FormulaSyntaxes m_VisibleSyntaxes;
	private FormulaLanguageObjects m_Arguments = new FormulaLanguageObjects();

	public void setSyntaxes(FormulaSyntaxes syntaxes) {
		m_Syntaxes = syntaxes;
	}

	public void setVisibleSyntaxes(FormulaSyntaxes visibleSyntaxes) {
		m_VisibleSyntaxes = visibleSyntaxes;
	}

	public void setArguments(FormulaLanguageObjects arguments) {
		m_Arguments = arguments;
	}
}
