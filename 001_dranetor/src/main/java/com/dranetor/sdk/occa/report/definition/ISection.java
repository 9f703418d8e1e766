package com.dranetor.sdk.occa.report.definition;

public interface ISection {
	ISectionFormat getFormat();
	int getHeight();
	AreaSectionKind getKind();
	String getName();
	ReportObjects getReportObjects();
	int getSectionCode();
	int getWidth();
	void setHeight(int index);
	void setKind(AreaSectionKind areaSectionKind);
	void setName(String name);
	void setWidth(int index);
}
