/*
 * A drawing object of kind box that holds a fill colour, the width and height of the corner
 * ellipse, and a flag to always close the border, each with a getter and setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

import java.awt.Color;

public class BoxObject extends DrawingObject implements IBoxObject {
	/**
	 * Has no default, so getFillColor returns null until it is set.
	 */
	private Color m_FillColor;
	private int m_CornerEllipseWidth;
	private int m_CornerEllipseHeight;
	private boolean m_AlwaysCloseBorder;

	public BoxObject() {
		// Passes box as the kind to the DrawingObject constructor.
		super(ReportObjectKind.box);
	}

	public void setFillColor(Color fillColor) {
		m_FillColor = fillColor;
	}

	public void setCornerEllipseHeight(int cornerEllipseHeight) {
		m_CornerEllipseHeight = cornerEllipseHeight;
	}

	public void setCornerEllipseWidth(int cornerEllipseWidth) {
		m_CornerEllipseWidth = cornerEllipseWidth;
	}

	public int getCornerEllipseHeight() {
		return m_CornerEllipseHeight;
	}

	public int getCornerEllipseWidth() {
		return m_CornerEllipseWidth;
	}

	public boolean getAlwaysCloseBorder() {
		return m_AlwaysCloseBorder;
	}

	public Color getFillColor() {
		return m_FillColor;
	}

	public void setAlwaysCloseBorder(boolean alwaysCloseBorder) {
		m_AlwaysCloseBorder = alwaysCloseBorder;
	}
}
