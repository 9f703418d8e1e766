/*
 * Text element holding its text, a character spacing and a font color created per instance.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ParagraphTextElement extends ModelObject implements IParagraphTextElement {
	private IFontColor m_FontColor = new FontColor();
	/**
	 * Starts at 0, and this class has no setter for it; the text starts null until setText runs.
	 */
	private int m_CharacterSpacing;
	private String m_Text;

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public void setText(String text) {
		m_Text = text;
	}

	public String getText() {
		return m_Text;
	}

	public int getCharacterSpacing() {
		return m_CharacterSpacing;
	}
}
