/*
 * A paragraph element holding literal text and a character spacing.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IParagraphTextElement extends IParagraphElement {
	void setText(String text);

	int getCharacterSpacing();

	String getText();
}
