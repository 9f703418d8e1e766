package com.dranetor.sdk.occa.report.data;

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
	void setBrowseField(IField field);
	void setCurrentValues(Values values);
	void setName(String name);
	void setReportName(String name);
}
