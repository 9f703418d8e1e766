/*
 * Layout of one paragraph of formatted text: line spacing, reading order, indents, tab stops and
 * alignments, with its lines read by index alongside getTextLineCount.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;

/** A paragraph of formatted text: spacing, indents, tab stops and its lines. */
public interface IFCMTextParagraph {
	double getMultipleLineSpacing();
	int getExactLineSpacing();
	LineSpacingType getLineSpacingType();
	boolean testTabUnitSupport();
	ReadingOrderType getReadingOrder();
	int getTextLineCount();
	IFCMTextLine getTextLineByIndex(int index);
	int getRightIndent();
	int getLeftIndent();
	int getFirstLineIndent();
	/**
	 * Tab stops are indexed: for the same index, getTabStopByIndex gives a stop's position and
	 * getTabStopAlignmentByIndex gives its alignment.
	 */
	int getTabStopCount();
	int getTabStopByIndex(int index);
	AlignmentType getTabStopAlignmentByIndex(int index);
	AlignmentType getHorizontalAlignment();
	AlignmentType getVerticalAlignment();
}
