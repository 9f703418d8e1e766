/*
 * A field report object: data source name, value type, format, font color, and setters for its
 * layout.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.FieldValueType;

public interface IFieldObject extends IReportObject {
	String getDataSourceName();
	IFieldFormat getFieldFormat();
	FieldValueType getFieldValueType();
	IFontColor getFontColor();
	void setFontColor(IFontColor fontColor);
	IObjectFormat getFormat();
	int getWidth();
	void setDataSourceName(String dataSourceName);
	void setFieldValueType(FieldValueType fieldValueType);
	void setHeight(int height);
	void setLeft(int left);
	void setName(String name);
	/**
	 * Takes a section code that this interface has no getter for.
	 */
	void setSectionCode(int sectionCode);
	void setTop(int top);
	void setWidth(int width);

	void setFieldFormat(IFieldFormat fieldFormat);
}
