/*
 * Describes a font as a name, float size, int weight, short charset and four style flags (bold,
 * italic, underline, strikethrough), each read and written through its own getter and setter.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IFont {
	float getSize();
	void setUnderline(boolean underline);

	int getWeight();

	boolean getBold();

	String getName();

	boolean getItalic();

	boolean getUnderline();

	boolean getStrikethrough();

	short getCharset();

	void setCharset(short charset);

	void setItalic(boolean italic);

	void setStrikethrough(boolean strikethrough);

	void setBold(boolean bold);

	void setName(String name);

	void setSize(float size);

	void setWeight(int weight);
}
