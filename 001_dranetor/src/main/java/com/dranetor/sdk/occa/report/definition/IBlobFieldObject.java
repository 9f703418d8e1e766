package com.dranetor.sdk.occa.report.definition;

public interface IBlobFieldObject extends IReportObject {
	String getDataSourceName();
	int getOriginalHeight();
	int getOriginalWidth();
	void setDataSourceName(String name);
	void setHeight(int index);
	void setLeft(int index);
	void setName(String name);
	void setTop(int index);
	void setWidth(int index);
}
