package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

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

	Object getCssClass();

	boolean getEnableRelativePositions();
}
