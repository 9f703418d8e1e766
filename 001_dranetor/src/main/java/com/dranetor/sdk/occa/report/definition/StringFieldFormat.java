/*
 * Formatting for string fields: character spacing, word wrap, line limit, reading order, text
 * format, indentation and spacing, and condition formulas. All are plain fields; the numbers start
 * at 0, word wrap starts false, and reading order and text format start null. The indent format
 * and the formula list start as fresh default instances.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class StringFieldFormat extends ModelObject implements IStringFieldFormat {
	private int m_CharacterSpacing;
	/**
	 * Slots indexed by StringFieldFormatConditionFormulaType: index 0 for reading order, 1 for
	 * text format.
	 */
	private StringFieldFormatConditionFormulas m_ConditionFormulas = new StringFieldFormatConditionFormulas();
	private boolean m_EnableWordWrap;
	/**
	 * The getter returns this same instance on each call, so changes made through it stick.
	 */
	private IIndentAndSpacingFormat m_IndentAndSpacingFormat = new IndentAndSpacingFormat();
	private int m_MaxNumberOfLines;
	private ReadingOrder m_ReadingOrder;
	private TextFormat m_TextFormat;

	public int getCharacterSpacing() {
		return m_CharacterSpacing;
	}

	public StringFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public boolean getEnableWordWrap() {
		return m_EnableWordWrap;
	}

	public IIndentAndSpacingFormat getIndentAndSpacingFormat() {
		return m_IndentAndSpacingFormat;
	}

	public int getMaxNumberOfLines() {
		return m_MaxNumberOfLines;
	}

	public ReadingOrder getReadingOrder() {
		return m_ReadingOrder;
	}

	public TextFormat getTextFormat() {
		return m_TextFormat;
	}

	public void setConditionFormulas(StringFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setIndentAndSpacingFormat(IIndentAndSpacingFormat indentAndSpacingFormat) {
		m_IndentAndSpacingFormat = indentAndSpacingFormat;
	}

	public void setCharacterSpacing(int characterSpacing) {
		m_CharacterSpacing = characterSpacing;
	}

	public void setEnableWordWrap(boolean enableWordWrap) {
		m_EnableWordWrap = enableWordWrap;
	}

	public void setMaxNumberOfLines(int maxNumberOfLines) {
		m_MaxNumberOfLines = maxNumberOfLines;
	}

	public void setReadingOrder(ReadingOrder readingOrder) {
		m_ReadingOrder = readingOrder;
	}

	public void setTextFormat(TextFormat textFormat) {
		m_TextFormat = textFormat;
	}
}
