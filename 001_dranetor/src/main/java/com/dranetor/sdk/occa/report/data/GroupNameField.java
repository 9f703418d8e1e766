package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * The name of a group, named "GroupName ({T.F}[, \"condition\"])" in formulas.
 */
public class GroupNameField extends ModelObject implements IField {
	private IGroup m_Group;
	private int m_Length;
	private String m_Name;
	private FieldValueType m_Type;

	public int getLength() {
		return m_Length;
	}

	/** The name given, or else the formula form. */
	public String getName() {
		return m_Name != null ? m_Name : getFormulaForm();
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public void setGroup(IGroup group) {
		m_Group = group;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public FieldKind getKind() {
		return FieldKind.groupNameField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		String form = "GroupName (" + m_Group.getConditionField().getFormulaForm();
		if (m_Group.getOptions() instanceof IDateGroupOptions) {
			form += ", \"" + DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions) m_Group.getOptions()).getDateCondition()) + "\"";
		}
		return form + ")";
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

	/** The formula form. */
	public String getLongName(Locale locale) {
		return getFormulaForm();
	}
}
