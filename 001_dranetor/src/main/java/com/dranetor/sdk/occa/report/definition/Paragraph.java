/*
 * Paragraph state whose parts are created per instance: a font color, an indent and spacing
 * format, an element list and tab stops, each returned live by its getter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Paragraph extends ModelObject implements IParagraph {
	/**
	 * Defaults are useDefault alignment and leftToRight order. Neither this class nor IParagraph
	 * can set the reading order, font color, indents, elements or tab stops, so those change only
	 * by editing the returned objects.
	 */
	private Alignment m_Alignment = Alignment.useDefault;
	private ReadingOrder m_ReadingOrder = ReadingOrder.leftToRight;
	private IFontColor m_FontColor = new FontColor();
	private IIndentAndSpacingFormat m_IndentAndSpacingFormat = new IndentAndSpacingFormat();
	private ParagraphElements m_ParagraphElements = new ParagraphElements();
	private TabStops m_TabStops = new TabStops();

	public Alignment getAlignment() {
		return m_Alignment;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public ParagraphElements getParagraphElements() {
		return m_ParagraphElements;
	}

	public TabStops getTabStops() {
		return m_TabStops;
	}

	public void setAlignment(Alignment alignment) {
		m_Alignment = alignment;
	}

	public ReadingOrder getReadingOrder() {
		return m_ReadingOrder;
	}

	public IIndentAndSpacingFormat getIndentAndSpacingFormat() {
		return m_IndentAndSpacingFormat;
	}
}
