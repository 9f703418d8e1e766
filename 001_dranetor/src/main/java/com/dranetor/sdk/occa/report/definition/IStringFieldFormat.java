package com.dranetor.sdk.occa.report.definition;

/**
 * Text field display settings: character spacing, word wrap, a maximum line count, reading order,
 * text format, an IIndentAndSpacingFormat and condition formulas. The indent and spacing format
 * can be read or replaced as a whole through its setter.
 */
public interface IStringFieldFormat {
	int getCharacterSpacing();
	StringFieldFormatConditionFormulas getConditionFormulas();
	boolean getEnableWordWrap();
	IIndentAndSpacingFormat getIndentAndSpacingFormat();
	int getMaxNumberOfLines();
	ReadingOrder getReadingOrder();
	TextFormat getTextFormat();
	void setConditionFormulas(StringFieldFormatConditionFormulas conditionFormulas);
	void setIndentAndSpacingFormat(IIndentAndSpacingFormat indentAndSpacingFormat);

	void setCharacterSpacing(int characterSpacing);

	void setEnableWordWrap(boolean enableWordWrap);

	void setMaxNumberOfLines(int maxNumberOfLines);

	void setReadingOrder(ReadingOrder readingOrder);

	void setTextFormat(TextFormat textFormat);
}
