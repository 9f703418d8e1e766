/*
 * FormulaField does not extend Field, so it keeps its own name, type and length, along with the
 * formula text, its syntax and its null treatment. Formulas refer to it with an at sign.
 * getLongName drops only the braces, so a field named Total has the formula form {@Total} and the
 * long name @Total.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A formula field, named {@Name} in formulas.
 */
public class FormulaField extends ModelObject implements IFormulaField {
	/**
	 * Read through getIsRecurring; this class has no setter for it.
	 */
	private boolean m_IsRecurring;
	private int m_Length;
	private String m_Name;
	/**
	 * An int of option flags, stored and returned unchanged; this class gives its bits no meaning.
	 */
	private int m_Options;
	private String m_Text;
	private FormulaNullTreatment m_FormulaNullTreatment;
	private FieldValueType m_Type;
	private FormulaSyntax m_Syntax;

	public boolean getIsRecurring() {
		return m_IsRecurring;
	}

	public int getLength() {
		return m_Length;
	}

	public String getName() {
		return m_Name;
	}

	public int getOptions() {
		return m_Options;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public void setOptions(int options) {
		m_Options = options;
	}

	public void setText(String text) {
		m_Text = text;
	}

	public void setType(FieldValueType type) {
		m_Type = type;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public FieldKind getKind() {
		return FieldKind.formulaField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		return "{@" + m_Name + "}";
	}

	/** The field's name of the given kind: its name, formula form, heading text or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
		// The heading text kind gives the plain name, because a formula field keeps no heading
		// text of its own.
		if (type == FieldDisplayNameType.headingText) {
			return getName();
		}
		if (type == FieldDisplayNameType.shortName) {
			return getShortName(locale);
		}
		return getName();
	}

	public String getShortName(Locale locale) {
		return getName();
	}

	public void setFormulaNullTreatment(FormulaNullTreatment formulaNullTreatment) {
		m_FormulaNullTreatment = formulaNullTreatment;
	}

	public FormulaNullTreatment getFormulaNullTreatment() {
		return m_FormulaNullTreatment;
	}

	public String getText() {
		return m_Text;
	}

	public FormulaSyntax getSyntax() {
		return m_Syntax;
	}

	public void setSyntax(FormulaSyntax syntax) {
		m_Syntax = syntax;
	}

	/** The formula form without its braces, as @Name. */
	public String getLongName(Locale locale) {
		return "@" + m_Name;
	}

	public void setLength(int length) {
		m_Length = length;
	}
}
