package com.dranetor.sdk.occa.report.definition;

/**
 * A paragraph's alignment, font color, elements, tab stops, indents and reading order; only
 * alignment has a setter.
 */
public interface IParagraph {
	Alignment getAlignment();
	IFontColor getFontColor();
	ParagraphElements getParagraphElements();
	TabStops getTabStops();
	void setAlignment(Alignment alignment);

	IIndentAndSpacingFormat getIndentAndSpacingFormat();

	ReadingOrder getReadingOrder();
}
