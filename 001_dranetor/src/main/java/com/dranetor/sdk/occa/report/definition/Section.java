/*
 * One section of a report area, holding its kind, name, size, format and the report objects placed
 * in it as plain fields. The format and the object list start as empty instances, so a new section
 * can be filled without setting them first.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Section extends ModelObject implements ISection {
	private ISectionFormat m_Format = new SectionFormat();
	private int m_Height;
	private AreaSectionKind m_Kind;
	private String m_Name;
	/**
	 * Objects are added to this list directly through getReportObjects; the setter replaces the
	 * whole list.
	 */
	private ReportObjects m_ReportObjects = new ReportObjects();
	private int m_SectionCode;
	private int m_Width;

	public ISectionFormat getFormat() {
		return m_Format;
	}

	public int getHeight() {
		return m_Height;
	}

	public AreaSectionKind getKind() {
		return m_Kind;
	}

	public String getName() {
		return m_Name;
	}

	public ReportObjects getReportObjects() {
		return m_ReportObjects;
	}

	public int getSectionCode() {
		return m_SectionCode;
	}

	public int getWidth() {
		return m_Width;
	}

	public void setHeight(int height) {
		m_Height = height;
	}

	public void setKind(AreaSectionKind kind) {
		m_Kind = kind;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setWidth(int width) {
		m_Width = width;
	}

	public void setReportObjects(ReportObjects reportObjects) {
		m_ReportObjects = reportObjects;
	}

	public void setFormat(ISectionFormat format) {
		m_Format = format;
	}
}
