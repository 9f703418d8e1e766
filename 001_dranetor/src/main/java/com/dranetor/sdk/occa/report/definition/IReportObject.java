package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public interface IReportObject {
	IBorder getBorder();
	IObjectFormat getFormat();
	int getHeight();
	ReportObjectKind getKind();
	int getLeft();
	String getName();
	String getSectionName();
	int getTop();
	int getWidth();
	void setLeft(int index);
	void setName(String name);
	void setSectionName(String name);
	void setTop(int index);
}
