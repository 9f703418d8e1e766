package com.dranetor.sdk.occa.report.data;

/**
 * A parameter field. It carries current and default values, the sort method and order of the
 * default values, optional minimum and maximum values, a browse field, and flags for multiple,
 * null and custom values. It also has a range kind, parameter type, report name, edit mask,
 * description and display type. Only the current values, browse field, name and report name can be
 * set through this interface.
 */
public interface IParameterField extends IField {
	boolean getAllowMultiValue();
	boolean getAllowNullValue();
	IField getBrowseField();
	Values getCurrentValues();
	ParameterSortMethod getDefaultValueSortMethod();
	ParameterSortOrder getDefaultValueSortOrder();
	Values getDefaultValues();
	IParameterFieldDiscreteValue getMaximumValue();
	IParameterFieldDiscreteValue getMinimumValue();
	ParameterFieldType getParameterType();
	String getReportName();
	ParameterValueRangeKind getValueRangeKind();
	void setBrowseField(IField browseField);
	void setCurrentValues(Values currentValues);
	void setName(String name);
	void setReportName(String reportName);

	String getEditMask();

	String getDescription();

	boolean getAllowCustomCurrentValues();

	ParameterDefaultValueDisplayType getDefaultValueDisplayType();
}
