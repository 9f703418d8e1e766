/*
 * Pairs a color with a font and a list of condition formulas. Each new instance starts black and
 * gets its own empty formula list and its own Font, so two instances share no state unless a
 * setter hands the same object to both.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.awt.Color;

public class FontColor extends ModelObject implements IFontColor {
	private Color m_Color = Color.BLACK;
	private FontColorConditionFormulas m_ConditionFormulas = new FontColorConditionFormulas();
	private IFont m_IFont = new Font();

	public Color getColor() {
		return m_Color;
	}

	public FontColorConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public IFont getIFont() {
		return m_IFont;
	}

	public void setColor(Color color) {
		m_Color = color;
	}

	public void setConditionFormulas(FontColorConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setIFont(IFont iFont) {
		m_IFont = iFont;
	}
}
