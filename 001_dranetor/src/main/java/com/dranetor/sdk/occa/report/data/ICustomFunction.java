/*
 * A named formula function made of a name, a syntax and a text, each readable and settable.
 */
package com.dranetor.sdk.occa.report.data;

public interface ICustomFunction {
	String getName();
	FormulaSyntax getSyntax();
	String getText();

	void setName(String name);

	void setSyntax(FormulaSyntax syntax);

	void setText(String text);
}
