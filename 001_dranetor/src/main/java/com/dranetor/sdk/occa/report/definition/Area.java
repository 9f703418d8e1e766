/*
 * Holds a report area: its kind, name, format and the list of its sections, each in a field with a
 * getter and setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Area extends ModelObject implements IArea {
	private IAreaFormat m_Format;
	private AreaSectionKind m_Kind;
	private String m_Name;
	/**
	 * Starts as an empty Sections list, while the format has no default and stays null until it is
	 * set.
	 */
	private Sections m_Sections = new Sections();

	public IAreaFormat getFormat() {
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

	public void setFormat(IAreaFormat format) {
		m_Format = format;
	}

	public void setKind(AreaSectionKind kind) {
		m_Kind = kind;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setSections(Sections sections) {
		m_Sections = sections;
	}
}
