package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class DrawingObject extends ReportObject implements IDrawingObject {
	private int m_Bottom;
	private String m_EndSectionName;
	private LineStyle m_LineStyle;
	private int m_LineThickness;
	private int m_Right;

	public DrawingObject() {
		super(ReportObjectKind.line);
	}

	protected DrawingObject(ReportObjectKind kind) {
		super(kind);
	}


	public int getBottom() {
		return m_Bottom;
	}

	public String getEndSectionName() {
		return m_EndSectionName;
	}

	public LineStyle getLineStyle() {
		return m_LineStyle;
	}

	public int getLineThickness() {
		return m_LineThickness;
	}

	public int getRight() {
		return m_Right;
	}

	public void setBottom(int index) {
		m_Bottom = index;
	}

	public void setEndSectionName(String name) {
		m_EndSectionName = name;
	}

	public void setLineThickness(int index) {
		m_LineThickness = index;
	}

	public void setRight(int index) {
		m_Right = index;
	}
}
