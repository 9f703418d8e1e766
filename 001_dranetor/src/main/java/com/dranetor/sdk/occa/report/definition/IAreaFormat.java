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
}
