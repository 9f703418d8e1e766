/*
 * Answers font questions for the formatted-content model from one FontColourProperties object.
 * Name, size, colour, weight, rotation and similar values are forwarded unchanged, and the Java
 * Font and character set are read through the definition's font object. Bold, italic and the
 * single reported effect are decoded from bit flags. No state is kept besides the wrapped
 * definition, and the ID is whatever computeHash returns for it.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.enums.FontEffect;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;
import java.awt.Font;

/**
 * FontInfoAdapter is a simple adapter of <code>FontColourProperties</code> to <code>IFCMFontInfo</code>.
 */
class FontInfoAdapter implements IFCMFontInfo
{

    final FontColourProperties fontDefinition;

    public static final int DEFAULTS_INT = 0;
    public static final int DEFAULTS_FOR = 1;
    public static final int DEFAULTS_DO = 2;
    public static final int DEFAULTS_IF = 3;
    
    public FontInfoAdapter(FontColourProperties fontDefinition)
    {
        this.fontDefinition = fontDefinition;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getFontName()
     */
    public String getFontName()
    {
        return fontDefinition.getFontName();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getFontSize()
     */
    public int getFontSize()
    {
        return fontDefinition.getSizeTwips();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getCharSet()
     */
    public int getCharSet()
    {
        // Like getFont, this reads through the definition's font object rather than from the
        // definition itself.
        return fontDefinition.getFontObject().getCharacterSet();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getPitchAndFamily()
     */
    public byte getPitchAndFamily()
    {
        return fontDefinition.getRecordType();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getFontType()
     */
    public long getFontType()
    {
        return fontDefinition.getKindCode();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getFontColour()
     */
    public Color getFontColour()
    {
        return fontDefinition.getColour();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getEffects()
     */
    public FontEffect getEffects()
    {
        // Only the two low bits are read and a single effect is reported. Flags 7 (binary 111)
        // give slightRaise because both low bits are set; 6 (110) give slightSmaller; 5 (101) give
        // smallCaps; 4 (100) give none, since higher bits are ignored.
        long effectFlags = fontDefinition.getDefaultFlags();
        // only one effect is reported; both flag bits together take precedence
        if ((effectFlags & 3L) == 3L)
            return FontEffect.slightRaise;
        else if ((effectFlags & 2L) != 0)
            return FontEffect.slightSmaller;
        else if ((effectFlags & 1L) != 0)
            return FontEffect.smallCaps;
        else
            return FontEffect.none;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getWeight()
     */
    public long getWeight()
    {
        return fontDefinition.getWeight();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getGlyphRotation()
     */
    public short getGlyphRotation()
    {
        return fontDefinition.getRotation();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getID()
     */
    public int getID()
    {
        // Recomputed from the definition on each call rather than stored in the adapter.
        return fontDefinition.computeHash();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#isItalic()
     */
    public boolean isItalic()
    {
        // Bit value 2 of the style marks italic; bold is tested separately on bit value 1, so a
        // style of 3 reports both.
        if ((fontDefinition.getStyle() & 2) != 0)
            return true;
        else
            return false;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#isUnderlined()
     */
    public boolean isUnderlined()
    {
        return fontDefinition.isUnderline();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#isStruckOut()
     */
    public boolean isStruckOut()
    {
        return fontDefinition.isStrikeOut();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#isBold()
     */
    public boolean isBold()
    {
        // Tested independently of italic, so a style of 1 is bold but not italic, and a style of 0
        // is neither.
        if ((fontDefinition.getStyle() & 1) != 0)
            return true;
        else
            return false;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getDefaultsVector()
     */
    public int getDefaultsVector()
    {
        return fontDefinition.getDefaultsVector();
    }

    
    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFontInfo#getFont()
     */
    public Font getFont()
    {
        return fontDefinition.getFontObject().getFont();
    }

}
