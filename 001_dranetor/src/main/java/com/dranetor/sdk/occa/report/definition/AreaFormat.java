/*
 * Holds the on/off switches that format a report area: suppress, keep together, new page before
 * and after, hide for drill-down, print at bottom of page and reset page number after. It also
 * holds a list of condition formulas. Each switch is a plain boolean that defaults to false and is
 * read and written through a getter and setter with no checks.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class AreaFormat extends ModelObject implements IAreaFormat {
	/**
	 * Starts as an empty SectionAreaFormatConditionFormulas list, so getConditionFormulas returns
	 * a list rather than null unless the setter replaces it with null.
	 */
	private SectionAreaFormatConditionFormulas m_ConditionFormulas = new SectionAreaFormatConditionFormulas();
	private boolean m_EnableHideForDrillDown;
	private boolean m_EnableKeepTogether;
	private boolean m_EnableNewPageAfter;
	private boolean m_EnableNewPageBefore;
	private boolean m_EnablePrintAtBottomOfPage;
	private boolean m_EnableResetPageNumberAfter;
	private boolean m_EnableSuppress;

	public SectionAreaFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public boolean getEnableHideForDrillDown() {
		return m_EnableHideForDrillDown;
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

	public boolean getEnableResetPageNumberAfter() {
		return m_EnableResetPageNumberAfter;
	}

	public boolean getEnableSuppress() {
		return m_EnableSuppress;
	}

	/**
	 * The setters come in a different order from the fields and getters, but each writes only its
	 * own field, so the order of the calls does not matter.
	 */
	public void setEnableSuppress(boolean enableSuppress) {
		m_EnableSuppress = enableSuppress;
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

	public void setEnableHideForDrillDown(boolean enableHideForDrillDown) {
		m_EnableHideForDrillDown = enableHideForDrillDown;
	}

	public void setEnablePrintAtBottomOfPage(boolean enablePrintAtBottomOfPage) {
		m_EnablePrintAtBottomOfPage = enablePrintAtBottomOfPage;
	}

	public void setEnableResetPageNumberAfter(boolean enableResetPageNumberAfter) {
		m_EnableResetPageNumberAfter = enableResetPageNumberAfter;
	}

	public void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}
}
