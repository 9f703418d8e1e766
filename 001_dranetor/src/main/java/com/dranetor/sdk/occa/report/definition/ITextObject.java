/*
 * A report object with text, Paragraphs, a font color, a line limit and two suppression flags; it
 * redeclares the size setters and getFormat.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ITextObject extends IReportObject {
	IFontColor getFontColor();
	IObjectFormat getFormat();
	int getMaxNumberOfLines();
	String getName();
	Paragraphs getParagraphs();
	String getText();
	void setWidth(int width);

	void setHeight(int height);

	boolean getSuppressEmbeddedFieldBlankLines();

	boolean getEnableSuppressIfDuplicated();
}
