/*
 * Adds paragraphs to the report object view; they are read by index, with getParagraphCount giving
 * how many there are.
 */
package com.dranetor.reports.formattedcontentmodel;

/** A formatted text object: its paragraphs. */
public interface IFCMTextObject extends IFCMReportObject {
	boolean isGraphicObject();
	FormattedObjectType getObjectType();
	IFCMTextParagraph getTextParagraphByIndex(int index);
	int getParagraphCount();
	boolean isClipped();
	boolean isSuppressed();
}
