package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFontInfo;
import com.dranetor.reports.recordcontentmodel.IRCMFormattedTextContent;
import com.dranetor.reports.recordcontentmodel.IRCMSimpleTextContent;

/**
 * An abstract superclass for the wrappers around the formatted text objects 
 * that we pull through the renderer engines.
 *
 */
abstract class AbstractTextObject extends AbstractReportObject implements IRCMSimpleTextContent
{
    private FormattedContent formattedContent = null;
    private FieldDefinitionWrapper fieldDefinition = null;
    
    // pools 
    private final FontWrapper.FontWrapperPool fontInfoPool;
    private final FormattedContent.FormattedContentPool formattedContentPool;
    /**
     * Pools are looked up once here and used by fontInfo and getFormattedContent.
     */
    protected AbstractTextObject()
    {
        super();
        fontInfoPool = WrapperPools.getInstance().getFontWrapperPool();
        formattedContentPool = WrapperPools.getInstance().getFormattedContentPool();
    }

    /**
     * Caches are dropped, not recycled. Owned wrappers are recycled only by recycle.
     */
    protected AbstractReportObject reset()
    {
        super.reset();
        formattedContent = null;
        fieldDefinition = null;
        
        return this;
    }
    /**
     * Return the object that formats this text object.
     */
    abstract protected FormattedTextObject getTextFormatter();

    /**
     * @return the text formatter
     */
    protected FormattedPage getObjectFormatter()
    {
        // Superclass queries about the report object all go through the text formatter.
        return getTextFormatter();
    }

    /**
     * @return the formatted text
     */
    public String getText()
    {
        return getTextFormatter().getFormulaText();
    }

    /**
     * @return the appropriately wrapped FontColourProperties
     */
    public IRCMFontInfo fontInfo()
    {
        // A new pooled wrapper is acquired on every call and not kept, so the caller owns it and
        // should recycle it.
        return fontInfoPool.acquire().reset(getTextFormatter().getFontProperties());
    }

    /**
     * @return the value in raw form.
     */
    public FieldValue getValue()
    {
        return getTextFormatter().getDefaultValue();
    }

    public ValueType getValueObject()
    {
        return getTextFormatter().getValueType();
    }

    /**
     * @see IRCMSimpleTextContent#getHorizontalAlignment()
     */
    public AlignmentType getHorizontalAlignment()
    {
        return getTextFormatter().getHorizontalAlign();
    }

    /**
     * Return this as an SimpleTextContent.
     */
    public IRCMSimpleTextContent getSimpleContent() throws CrystalException
    {
        return this;
    }

    public IRCMFormattedTextContent getFormattedContent() throws CrystalException
    {
        // The text box is built once and cached until reset or recycle.
        if (null == formattedContent)
        {
            RunList runList = getTextFormatter().buildTextBox();
            formattedContent = formattedContentPool.acquire().reset(runList, getTextFormatter().getFieldProperties().getTextProperties(), getTextFormatter().getHorizontalAlign());
        }
        return formattedContent;
    }

    public IRCMFieldDefinition getFieldDefinition()
    {
        if (null == fieldDefinition)
        {
            // Cached once non-null. A null field definition yields null, and the lookup is tried
            // again on the next call.
            fieldDefinition = AbstractReportObject.wrapFieldDefinition(getTextFormatter().getField().getFieldDefinition());
        }
        return fieldDefinition;
    }

    /**
     * Determine whether this object has no value.
     * 
     * @return true if our value is null
     */
    public boolean isNullValue()
    {
        return null == getTextFormatter().getDefaultValue();
    }
     
    // formatting info
    
    /**
     * Returns the fixed text left of the value.
     */
    public String getFixedLeft(boolean charge)
    {
        return getTextFormatter().getPaddedCaseText(charge);
    }
    /**
     * Returns the fixed text right of the value.
     */
    public String getFixedRight(boolean charge)
    {
        return getTextFormatter().getPaddedBText(charge);
    }
    /**
     * Returns the prefix text.
     */
    public String getPrefix(boolean charge)
    {
        return getTextFormatter().getPaddedVoidText(charge);
    }
    /**
     * Returns the value text.
     */
    public String getValueString()
    {
        return getTextFormatter().getForText();
    }
    /**
     * Returns the suffix text.
     */
    public String getSuffix(boolean charge)
    {
        return getTextFormatter().getPaddedDText(charge);
    }

    /**
     * Call our superclass to release the objects it owns, then recycle those owned by this one.
     */
    protected void recycle()
    {
        // The superclass releases the adornments. This class then recycles its own cached
        // wrappers. Neither releases this object to a pool.
        super.recycle();
        
        if (null != formattedContent)
        {
            formattedContent.recycle();
            formattedContent = null;
        }
        if (null != fieldDefinition)
        {
            fieldDefinition.recycle();
            fieldDefinition = null;
        }
    }
}
