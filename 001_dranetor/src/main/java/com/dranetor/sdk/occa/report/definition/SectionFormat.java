package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.awt.Color;

public class SectionFormat extends ModelObject implements ISectionFormat {
	private Color m_BackgroundColor;
	private SectionAreaFormatConditionFormulas m_ConditionFormulas = new SectionAreaFormatConditionFormulas();
	private Object m_CssClass;
	private boolean m_EnableKeepTogether;
	private boolean m_EnableNewPageAfter;
	private boolean m_EnableNewPageBefore;
	private boolean m_EnablePrintAtBottomOfPage;
	private boolean m_EnableRelativePositions;
	private boolean m_EnableResetPageNumberAfter;
	private boolean m_EnableSuppress;
	private boolean m_EnableSuppressIfBlank;
	private boolean m_EnableUnderlaySection;

	public Color getBackgroundColor() {
		return m_BackgroundColor;
	}

	public SectionAreaFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public Object getCssClass() {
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
}
