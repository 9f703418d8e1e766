package com.dranetor.sdk.occa.report.definition;

public interface IFont {
	float getSize();
	void setUnderline(boolean underline);

	int getWeight();

	boolean getBold();

	String getName();

	Object getItalic();

	Object getUnderline();

	Object getStrikethrough();

	Object getCharset();

	void setCharset(short charset);
}
