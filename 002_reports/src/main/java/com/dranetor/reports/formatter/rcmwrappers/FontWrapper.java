/*
 * Pooled adapter that exposes a FontColourProperties (name, size, style, underline, strikeout,
 * colour and a Java font) through IRCMFontInfo. Instances are acquired from their pool, bound with
 * reset, and handed back by recycle. The text-object wrapper acquires a fresh instance on each
 * fontInfo call, so each one obtained that way is a separate pooled object.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.recordcontentmodel.IRCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;
import java.awt.Font;

/**
 * Concrete Wrapper around a FontColourProperties which provides an
 * IRCMFontInfo
 */
final class FontWrapper extends ContentObjectBase implements IRCMFontInfo
{
    private final FontWrapperPool pool;
    
    /**
     * The underlying data
     */
    protected FontColourProperties fontSettings = null;

    /**
     * Construct a new FontWrapper; its data is set by reset.
     */
    private FontWrapper()
    {
        pool = WrapperPools.getInstance().getFontWrapperPool();
    }

    /**
     * Stores the properties as they stand; every accessor reads them, so they must be non-null
     * before use.
     */
    FontWrapper reset(FontColourProperties fcp)
    {
        fontSettings = fcp;
        return this;
    }
    
    /**
     * @see IRCMFontInfo#fontName()
     */
    public String fontName()
    {
        return fontSettings.getFontName();
    }
    
    /**
     * @see IRCMFontInfo#fontSize()
     */
    public int fontSize()
    {
        // The size is returned in twips, as held by the properties, not in points.
        return fontSettings.getSizeTwips();
    }

    /**
     * @see IRCMFontInfo#fontStyle()
     */
    public int fontStyle()
    {
        return fontSettings.getStyle();
    }

    /**
     * @see IRCMFontInfo#underline()
     */
    public boolean underline()
    {
        return fontSettings.isUnderline();
    }

    /**
     * @see IRCMFontInfo#strikeout()
     */
    public boolean strikeout()
    {
        return fontSettings.isStrikeOut();
    }

    /**
     * @see IRCMFontInfo#colour()
     */
    public Color colour()
    {
        return fontSettings.getColour();
    }

    /**
     * @see IRCMFontInfo#javaFont()
     */
    public Font javaFont()
    {
        // A new java.awt.Font is produced through the font object's own conversion on every call;
        // nothing is cached here.
        return fontSettings.getFontObject().toJavaFont();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        // The properties reference is cleared before release, so the pool holds no report data.
        fontSettings = null;
        pool.release(this);
    }

    /**
     * Public, unlike the other wrapper pools here; newInstance supplies new FontWrappers to the
     * base pool, and acquire and release add the typing.
     */
    public static class FontWrapperPool extends ObjectPool
    {
        protected ContentObjectBase newInstance()
        {
            return new FontWrapper();
        }
    
        public FontWrapper acquire()
        {
            return (FontWrapper)super.obtainObject();
        }
    
        public void release(FontWrapper fontWrapper)
        {
            super.releaseObject(fontWrapper);
        }
    
    }    

}
