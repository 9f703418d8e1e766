package com.dranetor.sdk.occa.report.definition;

public interface IArea {
	Object getFormat();
	AreaSectionKind getKind();
	String getName();
	Sections getSections();
	void setFormat(IAreaFormat areaFormat);
	void setKind(AreaSectionKind areaSectionKind);
	void setName(String name);
}
