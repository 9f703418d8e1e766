/*
 * Presents one formatted report field to the formatted-content model by reading its text, font,
 * alignment, value and padding pieces from an OtherFieldFormatter. The constructor hands the
 * formatter to ReportObjectAdapter, which holds the clipping-type cache and the border kind; this
 * class adds a lazily built text line and two ways of deciding clipping. isClipped estimates
 * overflow from twip sizes, while getClippingType(Graphics2D) measures the trimmed text with the
 * supplied graphics context. Both write the same cached value, so whichever runs first decides
 * what the other later returns. Most other getters forward a single call to the formatter.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formatter.formatter.objectformatter.LineList;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;

/**
 * FieldObject is an adapter of the <code>OtherFieldFormatter</code> to the <code>IFCMFieldObject</code> interface.
 */
class FieldObject extends ReportObjectAdapter implements IFCMFieldObject
{
    /**
     * The same object the base class keeps as its generic formatter, held here with its
     * field-specific type so field-only calls need no cast.
     */
    final OtherFieldFormatter fieldFormatter;
    /**
     * Built on the first successful getTextLine call and reused afterwards; stays null while the
     * formatter yields no run list.
     */
    private IFCMTextLine textLine = null;
    private final boolean cacheEnabled = false; 

    /**
     * Construct the field object and inherit properties from the Formatter object.
     * @param fieldFormatter
     * @param borderDefaults
     * @param loggerService
     */
    public FieldObject(OtherFieldFormatter fieldFormatter, BorderDefaults borderDefaults, ILoggerService loggerService)
    {
        super(fieldFormatter, borderDefaults, loggerService);
        this.fieldFormatter = fieldFormatter;
        
        // The level check avoids building debug messages when debug logging is off; the other
        // getters use the same guard.
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: field object is being created");
        }
    }

    /**
     * Get object type
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getObjectType()
     */
    public FormattedObjectType getObjectType()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            // The shared buffer is reset before appending so text left from an earlier message
            // does not end up in this one.
            logger.logDebugMessage(logger.getSharedStringBuffer().reset()
                    .append("FCM: object type is ").append(FormattedObjectType.field));
        }
        return FormattedObjectType.field;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMReportObject#getStringValue()
     */
    public String getStringValue()
    {
        return fieldFormatter.getDisplayText();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getTextLine()
     */
    public IFCMTextLine getTextLine()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: field object: getting text line");
        }
        
        // A null run list is not cached, so a later call tries buildTextBox again instead of
        // returning null for good.
        if (textLine == null)
        {
            RunList runList = fieldFormatter.buildTextBox();
            if (runList == null)
            {
                if (logger.isEnabled(LogLevel.DEBUG))
                {
                    logger.logDebugMessage("FCM: field object: formatted text definition is null");
                }
                return null;
            }

            // Only the first run is used for a field.
            LineList lineList = runList.getRun(0);

            // Passes the border kind kept by the base class along with the first run's lines and
            // the logger.
            textLine = TextObject.createTextLine(fieldFormatter, lineList, kind, logger);
        }
        
        return textLine;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#isClipped()
     */
    public boolean isClipped()
    {
        boolean rc = false;
        // A value cached by either this method or getClippingType short-circuits the estimate
        // below.
        ClippingType clippingType = getCachedClippingType();
        if (null != clippingType)
        {
            rc = clippingType != ClippingType.None;
            return rc;
        }
        // Overflow is estimated without measuring glyphs: the counts summed below are treated as
        // character cells, each as wide as the font size. With a 240-twip font and counts adding
        // to 10, the line is 2400 twips and clips horizontally in a 2000-twip-wide object; the
        // same font clips vertically only if the object is under 240 twips tall.
        boolean isOverflowVertically = false;
        boolean isOverflowHorizontally = false;
        int lineWidth;
        int fontHeight;

        /* The font size serves as the line height and as the width of one character.*/
        fontHeight = fieldFormatter.getFontProperties().getSizeTwips();

        /* Compute the line length.*/
        lineWidth = (fieldFormatter.getLeadingSpaces() + fieldFormatter.getOffset() +
                fieldFormatter.getIntPart() + fieldFormatter.getWidthOffset() +
                fieldFormatter.getLineCount()) * fontHeight;

        /* Let's see if the text overflows horizontally*/
        isOverflowHorizontally = lineWidth > getSize().cx;

        /* Let's see if the text overflows vertically*/
        isOverflowVertically = fontHeight > getSize().cy;

        // Both overflows give Full, one alone gives Vertical or Horizontal, and neither gives
        // None; the result is cached before it is read back.
        if ((isOverflowVertically) && (isOverflowHorizontally))
            setClippingType(ClippingType.Full);
        else if (isOverflowVertically)
            setClippingType(ClippingType.Vertical);
        else if (isOverflowHorizontally)
            setClippingType(ClippingType.Horizontal);
        else
            setClippingType(ClippingType.None);
        
        rc = getCachedClippingType() != ClippingType.None;
        return rc;
    }

    /**
     * @param g
     */
    public ClippingType getClippingType(Graphics2D g)
    {
        // Returns any cached type unchanged, including one set by the twip estimate in isClipped,
        // in which case the graphics context is not consulted at all.
        ClippingType clippingType = getCachedClippingType();
        if (null != clippingType)
            return clippingType;
        FontMetrics fontFM;
        boolean isOverflowVertically = false;
        boolean isOverflowHorizontally = false;
        TwipSize sizeField;
        String text;
        int lineWidth;

        // Metrics come from the field's own font in the given context, and the text is trimmed so
        // leading and trailing spaces do not count toward the width; a null context or null
        // formatted text fails here.
        fontFM = g.getFontMetrics(fieldFormatter.getFontProperties().getFontObject().getFont());
        text = fieldFormatter.getFormattedText().trim();

        LineMetrics metrics = fontFM.getLineMetrics(text, g);
        // Line height is ascent plus descent, so leading between lines is left out.
        float lineHeight = metrics.getAscent() + metrics.getDescent();
        /* Compute the line length.*/
        lineWidth = fontFM.stringWidth(text);

        /* Let's see if the text overflows horizontally*/
        sizeField = fieldFormatter.getObjectSize();
        /* Convert the field size from twips to points.*/
        double sizeFieldCX = Twip.TwipsToPoints(sizeField.cx);
        double sizeFieldCY = Twip.TwipsToPoints(sizeField.cy);
        // The int width from stringWidth is compared against the field width after its conversion
        // from twips to points.
        isOverflowHorizontally = lineWidth > sizeFieldCX;

        /* Let's see if the text overflows vertically*/
        isOverflowVertically = lineHeight > (sizeFieldCY + 1);

        // The vertical test above allows one point of slack: with a 12-point field height, a
        // 12.8-point line fits while a 13.2-point line counts as vertical overflow.
        if ((isOverflowVertically) && (isOverflowHorizontally))
            setClippingType(ClippingType.Full);
        else if (isOverflowVertically)
            setClippingType(ClippingType.Vertical);
        else if (isOverflowHorizontally)
            setClippingType(ClippingType.Horizontal);
        else
            setClippingType(ClippingType.None);
        // Unlike the base rule, visibility plays no part here; only text size against field size
        // decides.
        return getCachedClippingType();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#testValueDisplay()
     */
    public boolean testValueDisplay()
    {

        boolean ret = false;
        // Only the presence of a test value matters; its content is never examined.
        if (fieldFormatter.getField().getFieldDefinition().getTestValue() != null)
        {
            ret = true;
        }
        return ret;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getHorizontalAlignment()
     */
    public AlignmentType getHorizontalAlignment()
    {
        AlignmentType alignment = fieldFormatter.getObjectProperties().getHorizontalAlignment();
        AlignmentType defaultAlign;
        // Numeric fields fall back to right alignment and all others to left, but only when the
        // definition asks for the default; any explicit alignment is returned as set.
        if (fieldFormatter.hasNumericType())
            defaultAlign = AlignmentType.right;
        else
            defaultAlign = AlignmentType.left;
        if (alignment.equals(AlignmentType.defaultAlignment))
            alignment = defaultAlign;
        return alignment;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getVerticalAlignment()
     */
    public AlignmentType getVerticalAlignment()
    {
        // Fixed to top, whatever the field definition holds.
        return AlignmentType.top;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFieldName()
     */
    public String getFieldName()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().reset()
                    .append("FCM: field object: name is ").append(fieldFormatter.getField().getName()));
        }
        return fieldFormatter.getField().getName();
    }

    /**
     * A field object always has a single line.
     */
    public int getLineCount()
    {
        // Matches getTextLine, which builds its line from the first run only.
        return 1;
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#isNumeric()
     */
    public boolean isNumeric()
    {        
        return fieldFormatter.hasNumericType();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFontColour()
     */
    public IFCMFontInfo getFontColour()
    {        
        return new FontInfoAdapter(fieldFormatter.getFontProperties());
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFieldType()
     */
    public FieldType getFieldType()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().reset()
                    .append("FCM: field object: field type is ")
                    .append(fieldFormatter.getField().getFieldTypeCode(fieldFormatter.getField().getValueKind())));
        }
        
        // The type code comes from the field's value kind, the same expression logged above, and
        // is mapped to the FieldType enum.
        return FieldType.fromCode(fieldFormatter.getField().getFieldTypeCode(fieldFormatter.getField().
                getValueKind()));
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getRawValue()
     */
    public FieldValue getRawValue()
    {        
        return fieldFormatter.getDefaultValue();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFieldFormat()
     */
    public IFCMFieldFormat getFieldFormat()
    {
        // A new format adapter is built on each call around the formatter's field properties.
        return new FieldFormatAdapter(fieldFormatter.getFieldProperties());
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFixedLeftString()
     */
    public String getFixedLeftString()
    {
        // This and the next three getters all pass true to a padded-text method of the formatter
        // and return its string unchanged.
        return fieldFormatter.getPaddedCaseText(true);
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getFixedRightString()
     */
    public String getFixedRightString()
    {
        return fieldFormatter.getPaddedBText(true);
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getPrefixString()
     */
    public String getPrefixString()
    {
        return fieldFormatter.getPaddedVoidText(true);
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getSuffixString()
     */
    public String getSuffixString()
    {        
        return fieldFormatter.getPaddedDText(true);
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getValueString()
     */
    public String getValueString()
    {
        return fieldFormatter.getForText();  
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#getValueType()
     */
    public ValueType getValueType()
    {
        return fieldFormatter.getValueType();
    }

    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldObject#isSuppressed()
     */
    public boolean isSuppressed()
    {
        
        return fieldFormatter.isSuppressed();
    }

}
