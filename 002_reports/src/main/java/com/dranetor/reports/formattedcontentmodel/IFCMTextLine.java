package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.BorderDefaults;

/** A line of formatted text: its metrics, elements and tab units. */
public interface IFCMTextLine {
	float getWidth();
	int getAscent();
	int getDescent();
	int getHeight();
	IFCMTextElement getTextElementByIndex(int index);
	IFCMTabUnit getTabUnitByIndex(int index);
	int getTabUnitCount();
	int getElementCount();
	BorderDefaults getBaselineLocation();
}
