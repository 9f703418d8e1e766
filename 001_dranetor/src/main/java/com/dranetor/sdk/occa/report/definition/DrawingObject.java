/*
 * A drawn report object that adds a bottom and right position, an end section name, a line style,
 * thickness and color, and an extend-to-bottom flag to the inherited report object. Every setter
 * stores its value as given.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

import java.awt.Color;

public class DrawingObject extends ReportObject implements IDrawingObject {
	private int m_Bottom;
	/**
	 * Null until set; the name is stored as given and not looked up here.
	 */
	private String m_EndSectionName;
	/**
	 * A new object is a single black line of thickness 0 until the setters change it.
	 */
	private LineStyle m_LineStyle = LineStyle.singleLine;
	private int m_LineThickness;
	private int m_Right;
	private Color m_LineColor = Color.BLACK;
	/**
	 * False by default; m_Bottom keeps its value whichever way this flag is set.
	 */
	private boolean m_EnableExtendToBottomOfSection;

	/**
	 * Makes an object of kind line; subclasses pass their own kind through the protected
	 * constructor.
	 */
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

	public void setBottom(int bottom) {
		m_Bottom = bottom;
	}

	public void setEndSectionName(String endSectionName) {
		m_EndSectionName = endSectionName;
	}

	public void setLineStyle(LineStyle lineStyle) {
		m_LineStyle = lineStyle;
	}

	public void setLineThickness(int lineThickness) {
		m_LineThickness = lineThickness;
	}

	public void setRight(int right) {
		m_Right = right;
	}

	public boolean getEnableExtendToBottomOfSection() {
		return m_EnableExtendToBottomOfSection;
	}

	public Color getLineColor() {
		return m_LineColor;
	}

	public void setLineColor(Color lineColor) {
		m_LineColor = lineColor;
	}

	public void setEnableExtendToBottomOfSection(boolean enableExtendToBottomOfSection) {
		m_EnableExtendToBottomOfSection = enableExtendToBottomOfSection;
	}
}
