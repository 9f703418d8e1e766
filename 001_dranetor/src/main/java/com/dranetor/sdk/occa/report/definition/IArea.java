/*
 * An area of a report: its name, kind, format and sections, each of which can be read and set.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IArea {
	IAreaFormat getFormat();
	AreaSectionKind getKind();
	String getName();
	Sections getSections();
	void setFormat(IAreaFormat format);
	void setKind(AreaSectionKind kind);
	void setName(String name);

	void setSections(Sections sections);
}
