/*
 * Holds a section's formatting: a background color, a CSS class, nine on/off switches for paging,
 * suppression, underlay and relative positions, and a list of condition formulas. Every field is a
 * plain value with a getter and setter, and no setter checks or links one value to another. The
 * booleans start false, the color and CSS class start null, and the formula list starts as an
 * empty instance.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.awt.Color;

public class SectionFormat extends ModelObject implements ISectionFormat {
	/**
	 * A java.awt.Color, null until setBackgroundColor is called.
	 */
	private Color m_BackgroundColor;
	/**
	 * Slots follow SectionAreaFormatConditionFormulaType; that enum has an enableHideForDrillDown
	 * entry with no field here, and relative positions has no entry there.
	 */
	private SectionAreaFormatConditionFormulas m_ConditionFormulas = new SectionAreaFormatConditionFormulas();
	private String m_CssClass;
	private boolean m_EnableKeepTogether;
	private boolean m_EnableNewPageAfter;
	private boolean m_EnableNewPageBefore;
	private boolean m_EnablePrintAtBottomOfPage;
	private boolean m_EnableRelativePositions;
	private boolean m_EnableResetPageNumberAfter;
	/**
	 * Suppress and SuppressIfBlank are separate flags with no link between them in this class.
	 */
	private boolean m_EnableSuppress;
	private boolean m_EnableSuppressIfBlank;
	private boolean m_EnableUnderlaySection;

	public Color getBackgroundColor() {
		return m_BackgroundColor;
	}

	public SectionAreaFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public String getCssClass() {
		return m_CssClass;
	}

	public boolean getEnableKeepTogether() {
		return m_EnableKeepTogether;
	}

	public boolean getEnableNewPageAfter() {
		return m_EnableNewPageAfter;
	}

	public boolean getEnableNewPageBefore() {
		return m_EnableNewPageBefore;
	}

	public boolean getEnablePrintAtBottomOfPage() {
		return m_EnablePrintAtBottomOfPage;
	}

	public boolean getEnableRelativePositions() {
		return m_EnableRelativePositions;
	}

	public boolean getEnableResetPageNumberAfter() {
		return m_EnableResetPageNumberAfter;
	}

	public boolean getEnableSuppress() {
		return m_EnableSuppress;
	}

	public boolean getEnableSuppressIfBlank() {
		return m_EnableSuppressIfBlank;
	}

	public boolean getEnableUnderlaySection() {
		return m_EnableUnderlaySection;
	}

	public void setEnableKeepTogether(boolean enableKeepTogether) {
		m_EnableKeepTogether = enableKeepTogether;
	}

	public void setEnableNewPageBefore(boolean enableNewPageBefore) {
		m_EnableNewPageBefore = enableNewPageBefore;
	}

	public void setEnableNewPageAfter(boolean enableNewPageAfter) {
		m_EnableNewPageAfter = enableNewPageAfter;
	}

	public void setEnablePrintAtBottomOfPage(boolean enablePrintAtBottomOfPage) {
		m_EnablePrintAtBottomOfPage = enablePrintAtBottomOfPage;
	}

	public void setEnableResetPageNumberAfter(boolean enableResetPageNumberAfter) {
		m_EnableResetPageNumberAfter = enableResetPageNumberAfter;
	}

	public void setEnableSuppress(boolean enableSuppress) {
		m_EnableSuppress = enableSuppress;
	}

	public void setEnableSuppressIfBlank(boolean enableSuppressIfBlank) {
		m_EnableSuppressIfBlank = enableSuppressIfBlank;
	}

	public void setEnableUnderlaySection(boolean enableUnderlaySection) {
		m_EnableUnderlaySection = enableUnderlaySection;
	}

	public void setEnableRelativePositions(boolean enableRelativePositions) {
		m_EnableRelativePositions = enableRelativePositions;
	}

	public void setBackgroundColor(Color backgroundColor) {
		m_BackgroundColor = backgroundColor;
	}

	public void setCssClass(String cssClass) {
		m_CssClass = cssClass;
	}

	/**
	 * Replaces the whole formula list; since the list starts non-null, passing null here makes
	 * getConditionFormulas return null.
	 */
	public void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}
}
