/*
 * Holds the border and background of a report object: a line style for each side, border and
 * background colours, a drop-shadow flag, a tight-horizontal flag and condition formulas. Each
 * value sits in its own field with a getter and setter, and none is checked.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.awt.Color;

public class Border extends ModelObject implements IBorder {
	/**
	 * The background colour has no default and stays null until it is set, whereas the border
	 * colour below starts as Color.BLACK.
	 */
	private Color m_BackgroundColor;
	private Color m_BorderColor = Color.BLACK;
	/**
	 * All four sides start as LineStyle.noLine rather than null.
	 */
	private LineStyle m_BottomLineStyle = LineStyle.noLine;
	/**
	 * Starts as an empty BorderConditionFormulas list, which is filled through its setFormula.
	 */
	private BorderConditionFormulas m_ConditionFormulas = new BorderConditionFormulas();
	private boolean m_EnableTightHorizontal;
	private boolean m_HasDropShadow;
	private LineStyle m_LeftLineStyle = LineStyle.noLine;
	private LineStyle m_RightLineStyle = LineStyle.noLine;
	private LineStyle m_TopLineStyle = LineStyle.noLine;

	public Color getBackgroundColor() {
		return m_BackgroundColor;
	}

	public Color getBorderColor() {
		return m_BorderColor;
	}

	public LineStyle getBottomLineStyle() {
		return m_BottomLineStyle;
	}

	public BorderConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public boolean getEnableTightHorizontal() {
		return m_EnableTightHorizontal;
	}

	public boolean getHasDropShadow() {
		return m_HasDropShadow;
	}

	public LineStyle getLeftLineStyle() {
		return m_LeftLineStyle;
	}

	public LineStyle getRightLineStyle() {
		return m_RightLineStyle;
	}

	public LineStyle getTopLineStyle() {
		return m_TopLineStyle;
	}

	public void setBottomLineStyle(LineStyle bottomLineStyle) {
		m_BottomLineStyle = bottomLineStyle;
	}

	public void setConditionFormulas(BorderConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setLeftLineStyle(LineStyle leftLineStyle) {
		m_LeftLineStyle = leftLineStyle;
	}

	public void setRightLineStyle(LineStyle rightLineStyle) {
		m_RightLineStyle = rightLineStyle;
	}

	public void setTopLineStyle(LineStyle topLineStyle) {
		m_TopLineStyle = topLineStyle;
	}

	public void setBorderColor(Color borderColor) {
		m_BorderColor = borderColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		m_BackgroundColor = backgroundColor;
	}

	public void setEnableTightHorizontal(boolean enableTightHorizontal) {
		m_EnableTightHorizontal = enableTightHorizontal;
	}

	public void setHasDropShadow(boolean hasDropShadow) {
		m_HasDropShadow = hasDropShadow;
	}
}
