/*
 * Holds a report object's position, size, name, owning section name, border, format, link target
 * and bookmark, as plain fields with getters and setters. The kind is fixed at construction: the
 * public no-argument constructor leaves it null, and subclasses pass their own kind through the
 * protected constructor. No setter in this class changes the kind afterwards.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class ReportObject extends ModelObject implements IReportObject {
	/**
	 * Border and format start as fresh default instances, so their getters return non-null until a
	 * setter passes null.
	 */
	private IBorder m_Border = new Border();
	private IObjectFormat m_Format = new ObjectFormat();
	private int m_Height;
	private ReportObjectKind m_Kind;
	private int m_Left;
	private String m_Name;
	private String m_SectionName;
	private int m_Top;
	private int m_Width;
	private String m_LinkedURI;
	private IReportPartBookmark m_ReportPartBookmark;

	/**
	 * Leaves the kind null, so getKind returns null for objects made this way.
	 */
	public ReportObject() {
	}

	/** An object of the given kind; each kind of report object has its own class. */
	protected ReportObject(ReportObjectKind kind) {
		m_Kind = kind;
	}


	public IBorder getBorder() {
		return m_Border;
	}

	public IObjectFormat getFormat() {
		return m_Format;
	}

	public int getHeight() {
		return m_Height;
	}

	public ReportObjectKind getKind() {
		return m_Kind;
	}

	public int getLeft() {
		return m_Left;
	}

	public String getName() {
		return m_Name;
	}

	public String getSectionName() {
		return m_SectionName;
	}

	public int getTop() {
		return m_Top;
	}

	public int getWidth() {
		return m_Width;
	}

	public void setLeft(int left) {
		m_Left = left;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setSectionName(String sectionName) {
		m_SectionName = sectionName;
	}

	public void setTop(int top) {
		m_Top = top;
	}

	public void setReportPartBookmark(IReportPartBookmark reportPartBookmark) {
		m_ReportPartBookmark = reportPartBookmark;
	}

	public void setLinkedURI(String linkedURI) {
		m_LinkedURI = linkedURI;
	}

	public void setFormat(IObjectFormat format) {
		m_Format = format;
	}

	public void setBorder(IBorder border) {
		m_Border = border;
	}

	public IReportPartBookmark getReportPartBookmark() {
		return m_ReportPartBookmark;
	}

	public void setHeight(int height) {
		m_Height = height;
	}

	public void setWidth(int width) {
		m_Width = width;
	}
}
