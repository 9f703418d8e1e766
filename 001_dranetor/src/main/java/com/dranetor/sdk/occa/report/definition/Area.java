package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Area extends ModelObject implements IArea {
	private Object m_Format;
	private AreaSectionKind m_Kind;
	private String m_Name;
	private Sections m_Sections = new Sections();

	public Object getFormat() {
		return m_Format;
	}

	public AreaSectionKind getKind() {
		return m_Kind;
	}

	public String getName() {
		return m_Name;
	}

	public Sections getSections() {
		return m_Sections;
	}

	public void setFormat(IAreaFormat areaFormat) {
		m_Format = areaFormat;
	}

	public void setKind(AreaSectionKind areaSectionKind) {
		m_Kind = areaSectionKind;
	}

	public void setName(String name) {
		m_Name = name;
	}
}
