package com.dranetor.sdk.occa.report.definition;

public interface IFieldHeadingObject extends IReportObject, ITextObject {
	String getFieldObjectName();
	IFontColor getFontColor();
	int getHeight();
	Paragraphs getParagraphs();
	void setFieldObjectName(String name);
	void setTop(int index);
	void setWidth(int index);
}
