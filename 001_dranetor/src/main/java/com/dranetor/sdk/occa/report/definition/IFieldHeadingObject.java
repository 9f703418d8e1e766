/*
 * A text report object that holds a field object name, with its font color, paragraphs, height and
 * setters for its position.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IFieldHeadingObject extends IReportObject, ITextObject {
	String getFieldObjectName();
	IFontColor getFontColor();
	int getHeight();
	Paragraphs getParagraphs();
	void setFieldObjectName(String fieldObjectName);
	void setTop(int top);
	void setWidth(int width);
}
