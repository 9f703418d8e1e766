package com.dranetor.sdk.occa.report.data;

/**
 * A field defined by a formula. It adds an int options value and a recurring flag, and setters for
 * text, syntax, type and length, to the field and formula views.
 */
public interface IFormulaField extends IField, IFormula {
	boolean getIsRecurring();
	int getOptions();
	void setOptions(int options);
	void setText(String text);
	void setType(FieldValueType type);

	void setSyntax(FormulaSyntax syntax);


	String getText();

	FormulaNullTreatment getFormulaNullTreatment();

	void setLength(int length);
}
