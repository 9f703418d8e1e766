/*
 * Pooled adapter that exposes a StringFieldProperties (word wrap, indents, line and character
 * spacing, line limit, text interpretation and reading order) through IRCMStringProperties.
 * Instances are acquired from their pool, bound with reset, and handed back by recycle. reset
 * replaces a null argument with one shared default properties object, so every accessor has
 * settings to read once reset has run. Word wrap and text interpretation are passed through mapper
 * classes to their RCM types, while every other accessor returns the stored value directly.
 */
package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.recordcontentmodel.IRCMStringProperties;
import com.dranetor.reports.recordcontentmodel.IRCMTextInterpretationType;
import com.dranetor.reports.recordcontentmodel.IRCMWordWrapType;
import com.dranetor.reports.reportdefinition.StringFieldProperties;

/**
 * Concrete Wrapper around a StringFieldProperties that provides an
 * IRCMStringProperties
 */
class StringWrapper extends ContentObjectBase implements IRCMStringProperties
{
    /**
     * One default instance is shared by every wrapper that is reset with null, so it is never
     * changed through this class.
     */
    private static final StringFieldProperties defaultStringSettings = new StringFieldProperties(true);
    
    private final StringWrapperPool pool;

    /**
     * Starts at the default, but recycle sets it to null, so a reused instance relies on reset to
     * restore settings.
     */
    private StringFieldProperties stringSettings = defaultStringSettings;

    static class StringWrapperPool extends ObjectPool
    {
        StringWrapper acquire()
        {
            return (StringWrapper) super.obtainObject();
        }
        
        void release(StringWrapper sw)
        {
            super.releaseObject(sw);
        }
        
        protected ContentObjectBase newInstance()
        {
            return new StringWrapper();
        }
    }
    
    private StringWrapper()
    {
        pool = WrapperPools.getInstance().getStringWrapperPool();
    }

    /**
     * A null argument falls back to the shared default, so the accessors work for fields that have
     * no string properties of their own.
     */
    StringWrapper reset(StringFieldProperties stringSettings)
    {
        this.stringSettings = stringSettings;
        if (this.stringSettings == null)
        {
            this.stringSettings = defaultStringSettings;
        }
        return this;
    }
    
    /**
     * @see IRCMStringProperties#wordWrap()
     */
    public IRCMWordWrapType wordWrap()
    {
        // The stored word-wrap setting is converted to the RCM word-wrap type through
        // WordWrapTypeMapper rather than returned directly.
        return WordWrapTypeMapper.map(stringSettings.getWordWrap());
    }

    /**
     * @see IRCMStringProperties#firstLineIndent()
     */
    public int firstLineIndent()
    {
        return stringSettings.getFirstLineIndent();
    }

    /**
     * @see IRCMStringProperties#leftIndent()
     */
    public int leftIndent()
    {
        return stringSettings.getLeftIndent();
    }

    /**
     * @see IRCMStringProperties#rightIndent()
     */
    public int rightIndent()
    {
        return stringSettings.getRightIndent();
    }

    /**
     * @see IRCMStringProperties#lineSpacing()
     */
    public int lineSpacing()
    {
        return stringSettings.getLineSpacing();
    }

    /**
     * @see IRCMStringProperties#lineSpacingType()
     */
    public LineSpacingType lineSpacingType()
    {
        return stringSettings.getLineSpacingType();
    }

    /**
     * @see IRCMStringProperties#characterSpacing()
     */
    public int characterSpacing()
    {
        return stringSettings.getCharacterSpacing();
    }

    /**
     * @see IRCMStringProperties#maxNLines()
     */
    public int maxNLines()
    {
        return stringSettings.getMaxNLines();
    }

    /**
     * @see IRCMStringProperties#textInterpretation()
     */
    public IRCMTextInterpretationType textInterpretation()
    {
        // The stored interpretation setting is converted to the RCM type through
        // TextInterpretationTypeMapper, like wordWrap.
        return TextInterpretationTypeMapper.map(stringSettings.getTextInterpretation());
    }

    /**
     * @see IRCMStringProperties#readingOrder()
     */
    public ReadingOrderType readingOrder()
    {
        return stringSettings.getReadingOrder();
    }
    
    /**
     * Recycle this object back to its pool.
     */
    protected void recycle()
    {
        // This sets null rather than the default; the next reset puts settings back before any
        // use.
        stringSettings = null;
        
        pool.release(this);
    }

}
