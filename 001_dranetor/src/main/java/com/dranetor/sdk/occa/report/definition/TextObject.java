/*
 * Holds a text report object's settings (its text, font colour, paragraphs, line limit and
 * suppression flags) and exposes them through getters, with setters for the font colour and text.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class TextObject extends ReportObject implements ITextObject {
	private boolean m_EnableSuppressIfDuplicated;
	/**
	 * Starts as a new FontColor, so getFontColor returns an object even before setFontColor is
	 * called.
	 */
	private IFontColor m_FontColor = new FontColor();
	private int m_MaxNumberOfLines;
	private Paragraphs m_Paragraphs = new Paragraphs();
	private boolean m_SuppressEmbeddedFieldBlankLines;
	/**
	 * Stays null until setText is called.
	 */
	private String m_Text;

	public TextObject() {
		super(ReportObjectKind.text);
	}

	/**
	 * Lets subclasses pass their own kind instead of text.
	 */
	protected TextObject(ReportObjectKind kind) {
		super(kind);
	}

	public boolean getEnableSuppressIfDuplicated() {
		return m_EnableSuppressIfDuplicated;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public int getMaxNumberOfLines() {
		return m_MaxNumberOfLines;
	}

	/**
	 * Returns the held collection itself, so a caller's edits change this object's paragraphs.
	 */
	public Paragraphs getParagraphs() {
		return m_Paragraphs;
	}

	public boolean getSuppressEmbeddedFieldBlankLines() {
		return m_SuppressEmbeddedFieldBlankLines;
	}

	public String getText() {
		return m_Text;
	}

	public void setFontColor(IFontColor fontColor) {
		m_FontColor = fontColor;
	}

	public void setText(String text) {
		m_Text = text;
	}
}
