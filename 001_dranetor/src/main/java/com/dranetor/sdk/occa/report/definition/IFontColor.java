/*
 * Pairs an IFont with a java.awt.Color and a FontColorConditionFormulas list, each with a getter
 * and setter.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface IFontColor {
	IFont getIFont();

	FontColorConditionFormulas getConditionFormulas();

	Color getColor();

	void setIFont(IFont iFont);


	void setColor(Color color);

	void setConditionFormulas(FontColorConditionFormulas conditionFormulas);
}
