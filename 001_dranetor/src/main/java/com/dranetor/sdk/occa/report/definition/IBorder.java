/*
 * Border settings: a line style for each of the four sides, border and background colors, drop
 * shadow, a tight horizontal flag and condition formulas.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface IBorder {
	/**
	 * The four sides take separate styles, each read and set on its own.
	 */
	LineStyle getBottomLineStyle();
	boolean getHasDropShadow();
	LineStyle getLeftLineStyle();
	LineStyle getRightLineStyle();
	LineStyle getTopLineStyle();
	void setBottomLineStyle(LineStyle bottomLineStyle);
	void setLeftLineStyle(LineStyle leftLineStyle);
	void setRightLineStyle(LineStyle rightLineStyle);
	void setTopLineStyle(LineStyle topLineStyle);

	BorderConditionFormulas getConditionFormulas();

	Color getBackgroundColor();

	Color getBorderColor();

	boolean getEnableTightHorizontal();

	void setConditionFormulas(BorderConditionFormulas conditionFormulas);

	void setBorderColor(Color borderColor);

	void setBackgroundColor(Color backgroundColor);

	void setEnableTightHorizontal(boolean enableTightHorizontal);

	void setHasDropShadow(boolean hasDropShadow);
}
