package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

/**
 * Section display options: suppression (always or when blank), keep-together, a new page before or
 * after, printing at the page bottom, resetting the page number after, underlay, relative
 * positions, background color and CSS class. A SectionAreaFormatConditionFormulas list carries the
 * conditional values, and every option is a getter and setter pair.
 */
public interface ISectionFormat {
	boolean getEnableSuppress();

	SectionAreaFormatConditionFormulas getConditionFormulas();

	boolean getEnableKeepTogether();

	boolean getEnableNewPageAfter();

	boolean getEnableNewPageBefore();

	boolean getEnablePrintAtBottomOfPage();

	boolean getEnableResetPageNumberAfter();

	boolean getEnableSuppressIfBlank();

	boolean getEnableUnderlaySection();

	Color getBackgroundColor();

	String getCssClass();

	boolean getEnableRelativePositions();

	void setEnableKeepTogether(boolean enableKeepTogether);

	void setEnableNewPageBefore(boolean enableNewPageBefore);

	void setEnableNewPageAfter(boolean enableNewPageAfter);

	void setEnablePrintAtBottomOfPage(boolean enablePrintAtBottomOfPage);

	void setEnableResetPageNumberAfter(boolean enableResetPageNumberAfter);

	void setEnableSuppress(boolean enableSuppress);

	void setEnableSuppressIfBlank(boolean enableSuppressIfBlank);

	void setEnableUnderlaySection(boolean enableUnderlaySection);

	void setEnableRelativePositions(boolean enableRelativePositions);

	void setBackgroundColor(Color backgroundColor);

	void setCssClass(String cssClass);

	void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas);
}
