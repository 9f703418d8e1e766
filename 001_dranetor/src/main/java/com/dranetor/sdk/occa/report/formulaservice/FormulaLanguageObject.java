package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/** A named part of the formula language (a keyword; the base of functions and their arguments). */
public class FormulaLanguageObject extends ModelObject {
	private String m_Name;

	public void setName(String name) {
		m_Name = name;
	}
}
