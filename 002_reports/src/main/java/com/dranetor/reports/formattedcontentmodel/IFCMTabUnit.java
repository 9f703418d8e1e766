package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.AlignmentType;

/** The part of a text line between two tab stops. */
public interface IFCMTabUnit {
	int getTrailingTabElementCount();
	int getLeadingTabElementCount();
	int[] getVisualToLogicalOrderArray();
	int getAlignmentCharN();
	int getAlignmentRunN();
	int getPosition();
	AlignmentType getAlignment();
	int getElementCount();
	IFCMTextElement getTextElementByIndex(int index);
}
