/*
 * Font of formatted text as exporters read it: name, size, charset, weight, style flags, colour,
 * effects and glyph rotation.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.FontEffect;
import java.awt.Color;
import java.awt.Font;

/** Font and colour of formatted text. */
public interface IFCMFontInfo {
	String getFontName();
	int getFontSize();
	int getCharSet();
	byte getPitchAndFamily();
	long getFontType();
	Color getFontColour();
	FontEffect getEffects();
	long getWeight();
	short getGlyphRotation();
	int getID();
	boolean isItalic();
	boolean isUnderlined();
	boolean isStruckOut();
	boolean isBold();
	int getDefaultsVector();
	/**
	 * getFont gives a java.awt.Font, for exporters that draw with Java 2D.
	 */
	Font getFont();
}
