package com.dranetor.sdk.occa.report.data;

public interface IFormulaField extends IField {
	boolean getIsRecurring();
	int getOptions();
	void setOptions(int index);
	void setText(String name);
	void setType(FieldValueType fieldValueType);
}
