/*
 * A drawn report object: bottom and right positions, end section name, line style, thickness and
 * color, and an extend-to-bottom-of-section flag, each of which can be read and set.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

public interface IDrawingObject extends IReportObject {
	int getBottom();
	String getEndSectionName();
	LineStyle getLineStyle();
	int getLineThickness();
	int getRight();
	void setBottom(int bottom);
	void setEndSectionName(String endSectionName);
	void setLineStyle(LineStyle lineStyle);
	void setLineThickness(int lineThickness);
	void setRight(int right);

	Color getLineColor();

	boolean getEnableExtendToBottomOfSection();

	void setLineColor(Color lineColor);

	void setEnableExtendToBottomOfSection(boolean enableExtendToBottomOfSection);
}
