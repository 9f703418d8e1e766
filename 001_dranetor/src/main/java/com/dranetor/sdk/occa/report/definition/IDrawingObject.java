package com.dranetor.sdk.occa.report.definition;

public interface IDrawingObject extends IReportObject {
	int getBottom();
	String getEndSectionName();
	LineStyle getLineStyle();
	int getLineThickness();
	int getRight();
	void setBottom(int index);
	void setEndSectionName(String name);
	void setLineThickness(int index);
	void setRight(int index);
}
