package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.FieldValueType;

public interface IFieldObject extends IReportObject {
	String getDataSource();
	String getDataSourceName();
	IFieldFormat getFieldFormat();
	FieldValueType getFieldValueType();
	IFontColor getFontColor();
	IObjectFormat getFormat();
	int getWidth();
	void setDataSourceName(String name);
	void setFieldValueType(FieldValueType fieldValueType);
	void setHeight(int index);
	void setLeft(int index);
	void setName(String name);
	void setSectionCode(Object object);
	void setTop(int index);
	void setWidth(int index);
}
