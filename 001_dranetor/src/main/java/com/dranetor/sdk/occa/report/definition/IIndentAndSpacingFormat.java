/*
 * Paragraph indents as three ints (first line, left, right), with line spacing held as a double
 * next to a LineSpacingType.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IIndentAndSpacingFormat {
	int getFirstLineIndent();
	int getLeftIndent();
	double getLineSpacing();
	LineSpacingType getLineSpacingType();
	int getRightIndent();
	void setLineSpacing(double lineSpacing);
	void setLineSpacingType(LineSpacingType lineSpacingType);

	void setFirstLineIndent(int firstLineIndent);

	void setLeftIndent(int leftIndent);

	void setRightIndent(int rightIndent);
}
