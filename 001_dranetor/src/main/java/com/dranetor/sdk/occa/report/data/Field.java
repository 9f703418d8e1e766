package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A column of a table: its name, description, heading, length and value type. Formulas name it
 * {Name}; a database field (DBField) adds the table alias.
 */
public class Field extends ModelObject implements IField {
	private String m_Name;
	private String m_Description;
	private String m_HeadingText;
	private int m_Length;
	private FieldValueType m_Type;

	public FieldKind getKind() {
		return FieldKind.unknownField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		return "{" + m_Name + "}";
	}

	/** The formula form without its braces. */
	public String getLongName(Locale locale) {
		String form = getFormulaForm();
		return form.substring(1, form.length() - 1);
	}

	/** The field's name of the given kind: its name, formula form, heading text or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
		if (type == FieldDisplayNameType.headingText) {
			return m_HeadingText;
		}
		if (type == FieldDisplayNameType.shortName) {
			return getShortName(locale);
		}
		return getName();
	}

	public String getShortName(Locale locale) {
		return getName();
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public void setHeadingText(String headingText) {
		m_HeadingText = headingText;
	}

	public int getLength() {
		return m_Length;
	}

	public void setLength(int length) {
		m_Length = length;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public void setType(FieldValueType type) {
		m_Type = type;
	}
}
