package com.dranetor.reports.recordcontentmodel;

import java.awt.Color;
import java.awt.Font;

/** Font and colour of record content text. */
public interface IRCMFontInfo {
	String fontName();
	int fontSize();
	int fontStyle();
	boolean underline();
	boolean strikeout();
	Color colour();
	Font javaFont();
}
