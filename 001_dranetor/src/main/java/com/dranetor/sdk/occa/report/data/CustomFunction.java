/*
 * A named custom function of a report: its formula text and the syntax that text is written in.
 * Name, text and syntax are independent fields, set one at a time.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class CustomFunction extends ModelObject implements ICustomFunction {
	private String m_Name;
	private FormulaSyntax m_Syntax;
	private String m_Text;

	public String getName() {
		return m_Name;
	}

	public FormulaSyntax getSyntax() {
		return m_Syntax;
	}

	public String getText() {
		return m_Text;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setSyntax(FormulaSyntax syntax) {
		m_Syntax = syntax;
	}

	public void setText(String text) {
		m_Text = text;
	}
}
