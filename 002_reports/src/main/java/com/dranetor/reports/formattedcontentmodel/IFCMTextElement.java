package com.dranetor.reports.formattedcontentmodel;

/** A run of text in one font within a text line. */
public interface IFCMTextElement {
	char[] getWhiteSpaces();
	char[] getClusterBoundaries();
	boolean isRTLReadingOrder();
	TextElementType getTextElementType();
	IFCMFontInfo getFont();
	int getCharacterSpacing();
	String getTextRun();
	int getVisibleCharacterCount();
}
