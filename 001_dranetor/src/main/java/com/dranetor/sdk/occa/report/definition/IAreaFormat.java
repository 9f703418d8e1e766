/*
 * Area settings shared by area formats: suppress, keep together, new page before and after, hide
 * for drill-down, print at bottom of page, reset page number after, and condition formulas.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IAreaFormat {
	void setEnableSuppress(boolean enableSuppress);

	SectionAreaFormatConditionFormulas getConditionFormulas();

	boolean getEnableHideForDrillDown();

	boolean getEnableKeepTogether();

	boolean getEnableNewPageAfter();

	boolean getEnableNewPageBefore();

	boolean getEnablePrintAtBottomOfPage();

	boolean getEnableResetPageNumberAfter();

	boolean getEnableSuppress();

	void setEnableKeepTogether(boolean enableKeepTogether);

	void setEnableNewPageBefore(boolean enableNewPageBefore);

	void setEnableNewPageAfter(boolean enableNewPageAfter);

	void setEnableHideForDrillDown(boolean enableHideForDrillDown);

	void setEnablePrintAtBottomOfPage(boolean enablePrintAtBottomOfPage);

	void setEnableResetPageNumberAfter(boolean enableResetPageNumberAfter);

	/**
	 * Replaces the whole formula list at once rather than single formulas.
	 */
	void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas);
}
