/*
 * A section with a name, kind, size, format and its ReportObjects; the int section code has no
 * setter.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ISection {
	ISectionFormat getFormat();
	int getHeight();
	AreaSectionKind getKind();
	String getName();
	ReportObjects getReportObjects();
	int getSectionCode();
	int getWidth();
	void setHeight(int height);
	void setKind(AreaSectionKind kind);
	void setName(String name);
	void setWidth(int width);
}
