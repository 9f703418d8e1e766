/*
 * Models a report parameter. Its settings and values are stored as plain fields, and its names are
 * derived from m_Name: getFormulaForm wraps the name as {?Name}, getLongName drops the braces, and
 * getDisplayName picks among these, the heading text and the plain name by the requested type.
 * Both value lists start as new empty Values, and the parameter type, range kind and default sort
 * settings start at fixed defaults; every other field starts unset. Setters store exactly what
 * they receive, with no checks.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A parameter field, named {?Name} in formulas.
 */
public class ParameterField extends ModelObject implements IParameterField {
	private boolean m_AllowMultiValue;
	private boolean m_AllowNullValue;
	private IField m_BrowseField;
	/**
	 * Starts as an empty list, so callers can add current values without setting one first.
	 * setCurrentValues replaces this reference with the given list.
	 */
	private Values m_CurrentValues = new Values();
	/**
	 * A new parameter sorts its default values on their value but applies no sort order until
	 * these are set.
	 */
	private ParameterSortMethod m_DefaultValueSortMethod = ParameterSortMethod.basedOnValue;
	private ParameterSortOrder m_DefaultValueSortOrder = ParameterSortOrder.noSort;
	private Values m_DefaultValues = new Values();
	private String m_Description;
	private String m_HeadingText;
	private int m_Length;
	private IParameterFieldDiscreteValue m_MaximumValue;
	private IParameterFieldDiscreteValue m_MinimumValue;
	private String m_Name;
	/**
	 * A new parameter is a report parameter until setParameterType changes it.
	 */
	private ParameterFieldType m_ParameterType = ParameterFieldType.reportParameter;
	private String m_ReportName;
	private FieldValueType m_Type;
	private int m_Usage;
	/**
	 * A new parameter takes discrete values until setValueRangeKind changes it.
	 */
	private ParameterValueRangeKind m_ValueRangeKind = ParameterValueRangeKind.discrete;
	private boolean m_AllowCustomCurrentValues;
	/**
	 * Unlike the other enum settings, this one has no default and stays null until set.
	 */
	private ParameterDefaultValueDisplayType m_DefaultValueDisplayType;
	private String m_EditMask;

	public boolean getAllowMultiValue() {
		return m_AllowMultiValue;
	}

	public void setAllowMultiValue(boolean allowMultiValue) {
		m_AllowMultiValue = allowMultiValue;
	}

	public void setAllowCustomCurrentValues(boolean allowCustomCurrentValues) {
		m_AllowCustomCurrentValues = allowCustomCurrentValues;
	}

	public boolean getAllowNullValue() {
		return m_AllowNullValue;
	}

	public IField getBrowseField() {
		return m_BrowseField;
	}

	public Values getCurrentValues() {
		return m_CurrentValues;
	}

	public ParameterSortMethod getDefaultValueSortMethod() {
		return m_DefaultValueSortMethod;
	}

	public ParameterSortOrder getDefaultValueSortOrder() {
		return m_DefaultValueSortOrder;
	}

	public void setDefaultValueSortOrder(ParameterSortOrder defaultValueSortOrder) {
		m_DefaultValueSortOrder = defaultValueSortOrder;
	}

	public Values getDefaultValues() {
		return m_DefaultValues;
	}

	public int getLength() {
		return m_Length;
	}

	public IParameterFieldDiscreteValue getMaximumValue() {
		return m_MaximumValue;
	}

	public IParameterFieldDiscreteValue getMinimumValue() {
		return m_MinimumValue;
	}

	public String getName() {
		return m_Name;
	}

	public ParameterFieldType getParameterType() {
		return m_ParameterType;
	}

	public String getReportName() {
		return m_ReportName;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public int getUsage() {
		return m_Usage;
	}

	public ParameterValueRangeKind getValueRangeKind() {
		return m_ValueRangeKind;
	}

	public void setBrowseField(IField browseField) {
		m_BrowseField = browseField;
	}

	public void setCurrentValues(Values currentValues) {
		m_CurrentValues = currentValues;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public void setHeadingText(String headingText) {
		m_HeadingText = headingText;
	}

	public void setLength(int length) {
		m_Length = length;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setParameterType(ParameterFieldType parameterType) {
		m_ParameterType = parameterType;
	}

	public void setReportName(String reportName) {
		m_ReportName = reportName;
	}

	public void setType(FieldValueType type) {
		m_Type = type;
	}

	public void setUsage(int usage) {
		m_Usage = usage;
	}

	/**
	 * The kind is fixed and does not depend on any stored setting.
	 */
	public FieldKind getKind() {
		return FieldKind.parameterField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		// For the name Region this returns {?Region}. A null name gives {?null}, because string
		// concatenation turns null into that text.
		return "{?" + m_Name + "}";
	}

	/** The field's name of the given kind: its name, formula form, heading text or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		// The types are checked in turn. Any type not matched here, including a null type, falls
		// through to the plain name.
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
		if (type == FieldDisplayNameType.headingText) {
			// Returns the heading text as stored, which is null if setHeadingText was never
			// called.
			return m_HeadingText;
		}
		if (type == FieldDisplayNameType.shortName) {
			return getShortName(locale);
		}
		return getName();
	}

	public String getShortName(Locale locale) {
		// The short name is the plain name for every locale.
		return getName();
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDefaultValues(Values defaultValues) {
		m_DefaultValues = defaultValues;
	}

	/**
	 * Takes the concrete discrete value class, while the getter returns the interface type.
	 */
	public void setMinimumValue(ParameterFieldDiscreteValue minimumValue) {
		m_MinimumValue = minimumValue;
	}

	public void setMaximumValue(ParameterFieldDiscreteValue maximumValue) {
		m_MaximumValue = maximumValue;
	}

	public ParameterDefaultValueDisplayType getDefaultValueDisplayType() {
		return m_DefaultValueDisplayType;
	}

	public boolean getAllowCustomCurrentValues() {
		return m_AllowCustomCurrentValues;
	}

	public String getEditMask() {
		return m_EditMask;
	}

	/** The formula form without its braces, as ?Name. */
	public String getLongName(Locale locale) {
		// For the name Region this returns ?Region, the formula form without braces.
		return "?" + m_Name;
	}

	public void setValueRangeKind(ParameterValueRangeKind valueRangeKind) {
		m_ValueRangeKind = valueRangeKind;
	}

	public void setDefaultValueDisplayType(ParameterDefaultValueDisplayType defaultValueDisplayType) {
		m_DefaultValueDisplayType = defaultValueDisplayType;
	}

	public void setDefaultValueSortMethod(ParameterSortMethod defaultValueSortMethod) {
		m_DefaultValueSortMethod = defaultValueSortMethod;
	}

	public void setEditMask(String editMask) {
		m_EditMask = editMask;
	}

	public void setAllowNullValue(boolean allowNullValue) {
		m_AllowNullValue = allowNullValue;
	}
}
