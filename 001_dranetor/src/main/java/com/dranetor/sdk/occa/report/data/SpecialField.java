package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A special field, named by its bare name in formulas.
 */
public class SpecialField extends ModelObject implements IField {
	private int m_Length;
	private String m_Name;
	private FieldValueType m_Type;

	public int getLength() {
		return m_Length;
	}

	public String getName() {
		return m_Name;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public FieldKind getKind() {
		return FieldKind.specialField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		return m_Name;
	}

	/** The field's name of the given kind: its name, formula form, heading text or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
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

	/** The name, as in formulas. */
	public String getLongName(Locale locale) {
		return m_Name;
	}
}
