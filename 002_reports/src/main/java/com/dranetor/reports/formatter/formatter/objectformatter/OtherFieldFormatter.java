package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BitFlags;
import com.dranetor.reports.common.RenderingHintScope;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.ElementPosition;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Formatted report object for field objects.
 */
public class OtherFieldFormatter extends FormattedReportObject implements FormattedTextObject
{
    private final FieldProperties fieldProperties;

    // Font and colour properties of the field object, resolved for the cell range.
    // Used by the getters, painting and encapsulation.
    private final FontColourProperties fontHolder;
    private final ValueType valueType;
    private FieldValue defaultValue;
    private ValueFormatter formattedText;

    /**
     * Weak references let the cached context and layouts be collected; each getter rebuilds on
     * demand.
     */
    private WeakReference renderContextRef = null;
    private WeakReference textLayoutRef = null;
    private WeakReference gotoLayoutRef = null;
    private WeakReference voidLayoutRef = null;

    /**
     * Cache of text layouts shared by all instances: <pre>
     *  Map(String - > Map (FontColourProperties - > TextLayout))</pre>
     */
    private static WeakHashMap layoutCache = new WeakHashMap();

    /**
     * Mask text drawn when the text does not fit and clipping is not allowed.
     */
    private String maskText = "########################################";

    /**
     * Rendering offset from the left side of the object.
     */
    private float leftOffset = 0;

    /**
     * Rendering offset from the right side of the object.
     */
    private float rightOffset = 0;

    // Sample values used to size a field whose value is not resolved.
    private static final NumberValue maxDoubleValue =
            NumberValue.fromDouble(5555555.555555556);
    private static final NumberValue maxFloatValue = NumberValue.fromDouble(5555555.0);
    private static final NumberValue sampleNumber = NumberValue.fromDouble(5555);
    private static final NumberValue sampleSmallNumber = NumberValue.fromDouble(55);
    private static final BooleanValue sampleBoolean = BooleanValue.fromBoolean(true);
    private static final DateValue sampleDate = DateValue.fromYMD(9999, 12, 31);
    private static final TimeValue sampleTime = TimeValue.fromHMS(13, 23, 45.0);
    private static final DateTimeValue sampleDateTime = DateTimeValue
            .fromDateAndTimeValues(sampleDate, sampleTime);
    private static final StringValue sampleString = StringValue.fromString("XXXXXXXXXX");

    /**
     * Set during layout: whether this field's report object was added to the text list
     * by this object.
     */
    private boolean textAdded = false;

    /**
     * @param contentSize - The size of the content.
     * @param borderSize - The size of this object including its borders.
     * @param object {@link FieldObject} to format.
     * @param locationRange - The cell range used to resolve values and properties.
     * @throws FormatterException If retrieving object's format data fails.
     */
    OtherFieldFormatter(Boundary contentSize, Boundary borderSize, FieldObject object,
            CellRange locationRange) throws FormatterException
    {
        super(contentSize, borderSize, object, locationRange);

        // valueType, fieldProperties and fontHolder are final, so every path that does not throw
        // must assign them. A FieldException is logged and rethrown wrapped.
        try
        {
            valueType = object.getFieldDefinition().getValueType();

            if (object.isFieldResolved())
            {
                defaultValue = locationRange.getFieldValue(object.getFieldDefinition());
            }
            else
            {
                defaultValue = defaultValueFor(valueType);
            }

            fieldProperties = object.getFormulaSet().substituteCopy(locationRange);
            fontHolder = object.getFontColourProperties().resolveWith(locationRange);
        }
        catch (FieldException err)
        {
            FormatLogger.logException(err);
            throw new FormatterException(err);
        }
    }

    /**
     * Maps a type code to a fixed sample value, with codes taken in pairs. Any code not listed
     * falls back to the ten-character string sample.
     */
    private FieldValue defaultValueFor(ValueType vt)
    {
        switch (vt.getTypeCode())
        {
            case 0:
            case 1:
                return sampleSmallNumber;
            case 2:
            case 3:
                return sampleNumber;
            case 4:
            case 5:
                return maxFloatValue;
            case 6:
            case 7:
                return maxDoubleValue;
            case 8:
                return sampleBoolean;
            case 9:
                return sampleDate;
            case 10:
                return sampleTime;
            case 11:
                return sampleString;
            case 15:
                return sampleDateTime;
        }
        return sampleString;
    }

    /**
     * Get the field type.
     * 
     * @return element type
     */
    public ValueType getValueType()
    {
        return valueType;
    }

    // Canonical methods.
    public String toString()
    {
        return "Formatted other field object (" + reportObject.getName() + ")";
    }

    /**
     * Ensures that the formattedText value is computed.
     * 
     * @param retainXs
     * @param width the width available for a referenced string value.
     */
    private void updateFormattedValue(final boolean retainXs, final float width)
    {
        // Computes at most once; the result stays until something sets formattedText back to null,
        // as applyFlags does. A null defaultValue leaves it null, and every text getter then
        // returns its empty or zero result.
        if (formattedText == null && defaultValue != null)
        {
            final Locale locale =
                    ((ReportDefinitionView)getField().getDocument()).getLocale();
            FieldObject fo = getField();
            FieldValue fv;
            // Only referenced string fields are cut to the available width before formatting.
            if (valueType == ValueType.STRING && fo.isReferenced())
            {
                fv = truncateToWidth((StringValue)defaultValue, width);
            }
            else
            {
                fv = defaultValue;
            }
            formattedText =
                    ValueFormatter.createWithProperties(fv, valueType, fieldProperties,
                            super.objectProperties, locale, retainXs);
        }
    }

    /**
     * If the passed in StringValue's text consumes more then the width passed in, this
     * method truncates string, such that it fits into the boundary passed. In the worst
     * case, it may return a single character.
     * 
     * @param sv the string value
     * @param width the width of the area available for the string.
     * @return StringValue processed StringValue, could be the same object if there value
     * is not truncated.
     */
    private StringValue truncateToWidth(StringValue sv, float width)
    {
        String text = sv.getString();
        // Strings shorter than two characters come back unchanged without being measured.
        if (text.length() < 2)
        {
            return sv;
        }

        // get the string width.
        FontRenderContext frc = getRenderContext();

        // Measured with the identity-transform context from getRenderContext, not the device
        // context paint uses.
        if ((float)fontHolder.getFontObject().getFont().getStringBounds(text, frc).getWidth() > width)
        {
            return StringValue.fromString(truncateString(text, width));
        }

        return sv;
    }

    /**
     * @param str The non empty text to be truncated, not null
     * @param width the specified width to be contained.
     * @return String returns string that be contained within the given width. if the
     * initial string is wider than the given width, the returned value will be a single
     * character string.
     */
    private String truncateString(String str, float width)
    {
        char[] text = str.toCharArray();
        Font f = fontHolder.getFontObject().getFont();
        FontRenderContext frc = getRenderContext();

        // shorten one character at a time until the text fits
        for (int l = text.length - 1; l > 1; l--)
        {
            // Prefix lengths from length minus one down to two are tried, and the first one
            // strictly narrower than width wins. If none fits, only the first character is
            // returned. Example: "ABCDE" where only "AB" fits tries lengths 4, 3 and 2 and returns
            // "AB".
            if ((float)f.getStringBounds(text, 0, l, frc).getWidth() < width)
            {
                return new String(text, 0, l);
            }
        } // for ends

        return new String(text, 0, 1);
    }

    // Getters.
    public FieldObject getField()
    {
        return (FieldObject)getReportObject();
    }

    /**
     * Registers the font colour and field properties with the visitor. This must run on the same
     * visitor before encapsulate, which looks up both indexes and asserts they were found.
     */
    public void accept(FormatterState visitor) throws EncapsulationException
    {
        super.accept(visitor);
        if (fontHolder != null)
        {
            visitor.addFontColour(fontHolder);
        }
        if (fieldProperties != null)
        {
            visitor.addFieldProperties(fieldProperties, getField().getFieldDefinition().getValueType());
        }
    }

    /**
     * encapsulates the report object.
     * 
     * @param visitor The formatter state holding the encapsulation information.
     * @param encapsulator The stream encapsulator to use for encapsulation.
     * @throws EncapsulationException If a problem occurs while doing internal processing.
     * @throws SerializationException If encapsulation fails
     */
    public void encapsulate(FormatterState visitor, ObjectWriter encapsulator)
            throws EncapsulationException, SerializationException
    {
        // In section line mode the width and offset are narrowed to the painted span for the write
        // and put back afterwards, so the written geometry matches the span that paint uses.
        int attributeApplicableSize = getWidth();
        float cacheLeftOffset = offsetPoints;
        if (isSectionLineMode())
        {
            setWidth(Twip
                    .PointsToTwips(rightOffset - leftOffset));
            offsetPoints = leftOffset;
        }
        // Text longer than 65000 characters forces size flag 4. Otherwise flag 2 is used only when
        // field values are left out.
        boolean unknownSize = formattedText != null && formattedText.getText() != null
                && formattedText.getText().length() > 65000;
        // The write order is fixed: element header, superclass data, field info, position ints for
        // referenced or grouped fields, caption, hyperlink, format data, size values for
        // referenced fields, then endElement. Whatever reads this back depends on that order.
        writeFieldFlags(visitor, encapsulator,
                (visitor.isIncludeFieldValues() == false && unknownSize == false ? 2
                        : 4));
        super.encapsulate(visitor, encapsulator);
        writeFieldInfo(visitor, encapsulator);

        if (getField().isReferenced() || getField().isInGroup())
        {
            writeSizeInts(visitor, encapsulator);
        }
        writeCaption(encapsulator);
        encapsulator.writeHyperlink(getHyperlink());
        encodeConditionalFormat(visitor, encapsulator);
        if (getField().isReferenced())
        {
            writeSizeFlags(visitor, encapsulator);
        }

        encapsulator.endElement();
        if (isSectionLineMode())
        {
            // reset the settings
            setWidth(attributeApplicableSize);
            offsetPoints = cacheLeftOffset;
        }
    }

    /**
     * Standalone fields begin element 48 with the visitor's element size. Referenced or grouped
     * fields begin element 58 with the fixed size 1360.
     */
    private void writeFieldFlags(FormatterState visitor, ObjectWriter encapsulator,
            int sizeFlag) throws SerializationException
    {
        int preferredSize = 1360;
        if (!getField().isReferenced() && !getField().isInGroup())
        {
            encapsulator.beginElement(48, visitor.getVersion(), sizeFlag);
        }
        else
        {
            encapsulator.beginElement(58, preferredSize, sizeFlag);
        }
    }

    /**
     * Writes the visitor's element position as two ints, x then y. The guard repeats the caller's
     * condition, so other fields write nothing here.
     */
    private void writeSizeInts(FormatterState visitor, ObjectWriter encapsulator)
            throws SerializationException
    {
        if (getField().isReferenced() || getField().isInGroup())
        {
            ElementPosition objectSize = visitor.getPageRange();

            encapsulator.writeInt(objectSize.getX());
            encapsulator.writeInt(objectSize.getY());
        }
    }

    /**
     * Writes the same position through writeSize, for referenced fields only.
     */
    private void writeSizeFlags(FormatterState visitor, ObjectWriter encapsulator)
            throws SerializationException
    {
        if (getField().isReferenced())
        {
            ElementPosition objectSize = visitor.getPageRange();
            encapsulator.writeSize(objectSize.getX());
            encapsulator.writeSize(objectSize.getY());
        }
    }

    public FieldProperties getFieldProperties()
    {
        return fieldProperties;
    }

    private void writeFieldInfo(FormatterState visitor, ObjectWriter encapsulator)
            throws EncapsulationException, SerializationException
    {
        // Field properties index first, then font colour index, each as an int.
        int index = visitor.getFieldPropertiesIndex(fieldProperties);
        Assert.isTrue(index != -1, "Field properties not found in encapInfo");
        encapsulator.writeInt(index);

        index = visitor.getFontColourIndex(fontHolder);
        Assert.isTrue(index != -1, "Font colour not found in encapInfo");
        encapsulator.writeInt(index);

        // version
        encapsulator.writeByte(1);
        int textFlags = computeFlags(visitor);
        encapsulator.writeShort(textFlags);

        // The text parts are written only when flag 2 is set. That flag requires formattedText, so
        // the empty-string fallbacks in writeTextParts never apply on this path.
        if (BitFlags.isSet(textFlags, 2))
        {
            writeTextParts(encapsulator);
        }

        writeTextData(encapsulator);
    }

    /**
     * Writes eight parts in a fixed order followed by two empty strings, always ten strings in
     * all.
     */
    private void writeTextParts(ObjectWriter encapsulator) throws SerializationException
    {
        // write out the text parts.
        String nullString = "";

        encapsulator.writeString(formattedText == null ? nullString : formattedText
                .getFixedLeftPrefixSign());
        encapsulator
                .writeString(formattedText == null ? nullString : formattedText
                        .getFixedRightSuffixSign());
        encapsulator.writeString(formattedText == null ? nullString : formattedText
                .getFloatRightSuffixSign());
        encapsulator.writeString(formattedText == null ? nullString : formattedText
                .getFloatRightSuffix());
        encapsulator
                .writeString(formattedText == null ? nullString : formattedText.getFixedRightSuffix());
        encapsulator.writeString(formattedText == null ? nullString : formattedText.getFixedLeftPrefix());
        encapsulator.writeString(formattedText == null ? nullString : formattedText
                .getFixedRightSuffixSignText());
        encapsulator.writeString(formattedText == null ? nullString : formattedText
                .getFixedRightSuffixText());

        // two empty placeholder strings
        encapsulator.writeString(nullString);
        encapsulator.writeString(nullString);
    }

    /**
     * Bit 1 means a fixed right suffix is present, bit 2 a fixed right suffix sign text. Bit 4
     * means an integer, NUMBER or CURRENCY base type, and bit 8 means field values are included
     * and a value exists. 0x10 means a numeric base type with field clipping turned off. Example:
     * a NUMBER field with values included, a value present, clipping off and no suffix parts gives
     * 4 | 8 | 0x10 = 0x1C.
     */
    private int computeFlags(FormatterState visitor)
    {
        // Build the flags information for this text element.
        int textFlags = 0;
        boolean hasNumericType = false;

        // check suffix strings to determine text possibilities
        if (formattedText != null)
        {
            if (formattedText.getFixedRightSuffix() != null)
            {
                textFlags |= 1;
            }

            if (formattedText.getFixedRightSuffixSignText() != null)
            {
                textFlags |= 2;
            }
        }

        // The base value type decides here, not valueType.
        final ValueType fieldValueType = getField().getFieldDefinition().getBaseValueType();
        boolean useQFont = false;

        if (fieldValueType == ValueType.INT8S
                || fieldValueType == ValueType.INT8U
                || fieldValueType == ValueType.INT16S
                || fieldValueType == ValueType.INT16U
                || fieldValueType == ValueType.INT32S
                || fieldValueType == ValueType.INT32U
                || fieldValueType == ValueType.NUMBER
                || fieldValueType == ValueType.CURRENCY)
        {
            // the format is specified in different elements based on the field type
            hasNumericType = true;

            textFlags |= 4;

            if (fieldValueType == ValueType.CURRENCY)
            {
                useQFont = true;
            }
        }

        // the field value is included
        if (visitor.isIncludeFieldValues() && getDefaultValue() != null)
        {
            textFlags |= 8;
        }

        // find out if we should allow truncation; types without the property allow it.
        if (hasNumericType)
        {
            // Clipping counts as allowed unless the properties say otherwise, so missing
            // properties never set 0x10.
            boolean allowTruncation = true;

            NumericFieldProperties formatData = null;
            FieldProperties fp = getFieldProperties();
            if (fp != null)
            {
                if (useQFont)
                {
                    formatData = fp.getFontProperties();
                }
                else
                {
                    formatData = fp.getTextProperties();
                }
                if (formatData != null)
                {
                    allowTruncation = formatData.getAllowFieldClipping();
                }
            }

            if (allowTruncation == false)
            {
                textFlags |= 0x10;
            }
        }

        return textFlags;
    } // computeFlags

    /**
     * Returns false for non-numeric base types. For numeric ones it returns the clipping setting,
     * or true when no properties are available; currency reads getFontProperties and other numeric
     * types read getTextProperties.
     */
    public boolean needsTextMode()
    {
        boolean hasNumericType = false;
        boolean useQFont = false;
        boolean allowTruncation = false;

        final ValueType fieldValueType = getField().getFieldDefinition().getBaseValueType();
        if (fieldValueType == ValueType.INT8S
                || fieldValueType == ValueType.INT8U
                || fieldValueType == ValueType.INT16S
                || fieldValueType == ValueType.INT16U
                || fieldValueType == ValueType.INT32S
                || fieldValueType == ValueType.INT32U
                || fieldValueType == ValueType.NUMBER
                || fieldValueType == ValueType.CURRENCY)
        {
            // the format is specified in different elements based on the field type
            hasNumericType = true;
            if (fieldValueType == ValueType.CURRENCY)
            {
                useQFont = true;
            }
        }

        if (hasNumericType)
        {
            allowTruncation = true;
            NumericFieldProperties formatData = null;
            FieldProperties fp = getFieldProperties();
            if (fp != null)
            {
                if (useQFont)
                {
                    formatData = fp.getFontProperties();
                }
                else
                {
                    formatData = fp.getTextProperties();
                }
                if (formatData != null)
                {
                    allowTruncation = formatData.getAllowFieldClipping();
                }
            }
        }

        return allowTruncation;
    } // needsTextMode

    public String getFormattedText()
    {
        if (formattedText == null)
        {
            return "";
        }
        return formattedText.buildFullText();
    }

    private void writeTextData(ObjectWriter encapsulator) throws EncapsulationException,
            SerializationException
    {
        encapsulator.writeString(getTextOrEmpty());
    }

    /**
     * @return whether the Field Type is numeric or not.
     */
    public boolean hasNumericType()
    {
        // Decided by valueType's code: 0 to 7 and 16 to 18 count, the same set
        // computeAlignmentOffset right-aligns by default.
        boolean isNumber = false;
        switch (valueType.getTypeCode())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
            case 18:
                isNumber = true;
                break;
        }
        return isNumber;
    }

    /**
     * @return the defaultValue
     */
    public FieldValue getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Paints background and border through the superclass, then the text, rotated by the object's
     * rotation and clipped to the object. On a normal return the hint scopes and the transform are
     * put back.
     */
    public void paint(Graphics2D g, RenderContext cxt) throws FormatterException
    {
        // force anti-aliasing where appropriate
        RenderingHintScope textAntialias =
                new RenderingHintScope(g, RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        RenderingHintScope fractionalMetrics =
                new RenderingHintScope(g, RenderingHints.KEY_FRACTIONALMETRICS,
                        RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT,
                        RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // rotation in degrees
        int degrees = objectProperties.getRotation();
        // object size in points.
        double width = Twip.TwipsToPoints(getWidth());
        double height = Twip.TwipsToPoints(getHeight());
        // if we are drawing in section line mode, then the rectangle for this
        // object is a bit different
        if (isSectionLineMode())
        {
            // In section line mode the superclass paints only the span from leftOffset to
            // rightOffset. The width is narrowed and the origin shifted, then both are put back so
            // later width reads see the full object.
            int origWidth = getWidth();
            setWidth(Twip
                    .PointsToTwips(rightOffset - leftOffset));
            AffineTransform origTransform = g.getTransform();
            g.translate(leftOffset, 0);
            super.paint(g, cxt);
            g.setTransform(origTransform);
            setWidth(origWidth);
        }
        else
        {
            super.paint(g, cxt);
        }

        AffineTransform oldTransform = null;
        if (degrees != 0)
        {
            // When rotated, the text axis runs along the object's height, so width and height
            // swap. Example: a 90-degree object 20 wide and 100 high translates down by 100 and
            // rotates by -90 degrees, so the text runs upward from the bottom-left corner.
            double tmp = width;
            width = height;
            height = tmp;
            oldTransform = g.getTransform();

            if (degrees == 90)
            {
                g.translate(0, width);
            }
            else if (degrees == 270)
            {
                // For 270 degrees the shift is the swapped height, which is the original width, so
                // the text runs downward from the top-right corner.
                g.translate(height, 0);
            }
            g.rotate(Math.toRadians(-degrees));
        }
        String text = getFormattedText();
        boolean suppress = isSuppressed();
        if (!suppress && text.length() != 0)
        {
            // read cached data to use later.
            Font thisFont = fontHolder.getFontObject().getFont();

            FontRenderContext frc = g.getFontRenderContext();

            float objWidth = (float)Twip.TwipsToPoints(getWidth());
            // margin is the width left for the middle text after the left prefix and right suffix
            // advances are taken off. It can go negative.
            float margin = objWidth;

            // get the width left after considering left and right text
            TextLayout leftLayout = getElseLayout();
            if (leftLayout != null)
            {
                margin = margin - leftLayout.getAdvance();
            }

            TextLayout rightLayout = getIfLayout();
            if (rightLayout != null)
            {
                margin = margin - rightLayout.getAdvance();
            }

            // get the layout of the text.
            TextLayout tl = getVoidLayout();
            // the text is not going to fit into margin,
            // and truncation is not allowed,
            if (margin < tl.getVisibleAdvance())
            {
                // Check if truncation is disabled
                ValueType vt = getField().getFieldDefinition().getValueType();
                NumericFieldProperties formatData = null;

                // The clipping setting comes from getTextProperties when isNumeric holds,
                // otherwise from getFontProperties for currency. For other types formatData stays
                // null and the text is drawn and clipped unchanged.
                if (vt.isNumeric())
                {
                    formatData = fieldProperties.getTextProperties();
                }
                else if (vt == ValueType.CURRENCY)
                {
                    formatData = fieldProperties.getFontProperties();
                }

                if (formatData != null && formatData.getAllowFieldClipping() == false)
                {
                    // keep filling the masktext place holder until it
                    // covers the whole object width.
                    tl = new TextLayout(maskText, thisFont, frc);
                    // maskText is an instance field. The '#' string grows by five characters per
                    // step until its visible advance reaches the whole object width (not the
                    // margin), and this object keeps the longer string for later paints. Example:
                    // starting at 40 characters, an object needing 52 widths' worth grows to 45,
                    // 50 and then 55.
                    while (tl.getVisibleAdvance() < objWidth)
                    {
                        maskText += "#####";
                        tl = new TextLayout(maskText, thisFont, frc);
                    } // while ends
                } // if truncation is disabled.
            }

            // now draw this on the screen
            Shape oldClip = g.getClip();
            try
            {
                int clipRectWidth = (int)Math.ceil(width);
                int clipRectHeight = (int)Math.ceil(height);

                // Clips to the rotated box, rounded up to whole units so a fractional edge is not
                // cut off.
                g.clipRect(0, 0, clipRectWidth, clipRectHeight);

                TextLayout layoutItem = null;

                layoutItem = getCaseLayout();
                if (layoutItem != null)
                {
                    // This layout ends where the left prefix ends: x is the left prefix advance
                    // minus this layout's own advance.
                    layoutItem.draw(g, (leftLayout != null ? leftLayout.getAdvance() : 0)
                            - layoutItem.getAdvance(), layoutItem.getAscent());
                }

                layoutItem = getCharLayout();
                if (layoutItem != null)
                {
                    // Starts at the left edge of the right suffix area, truncated to a whole unit.
                    int leftPos = (int)(width - (rightLayout != null ? rightLayout.getAdvance() : 0));
                    layoutItem.draw(g, leftPos, layoutItem.getAscent());
                }

                // define a clip area in the middle that is clear of left and right
                // layouts
                double clipStart = 0;
                // The second clip narrows the first one to the middle band, from the left prefix's
                // visible advance to width minus the right suffix advance, so the main text cannot
                // draw over the side texts.
                if (leftLayout != null)
                {
                    clipStart = leftLayout.getVisibleAdvance();
                }

                double clipEnd = width;
                if (rightLayout != null)
                {
                    clipEnd -= rightLayout.getAdvance();
                }
                g.clipRect((int)Math.floor(clipStart), 0,
                        (int)Math.ceil(clipEnd - clipStart), (int)height);

                // draw this within the clip area.
                tl.draw(g, offsetPoints, tl.getAscent());
            }
            finally
            {
                // Runs even when drawing throws, so the caller's clip always comes back.
                g.setClip(oldClip);
            }
        } // if the text is not suppressed.

        textAntialias.restore();
        fractionalMetrics.restore();
        if (oldTransform != null)
        {
            g.setTransform(oldTransform);
        }
    }

    /**
     * Recomputes the formatted value if needed and sets offsetPoints, the x position paint uses
     * for the main text. Order matters: computeTextPositions must get the alignment offset before
     * the left text width and the sign adjustment are added.
     */
    private void layoutText()
    {
        // update the text
        float objectWidth =
                objectProperties.getRotation() == 0 ? (float)Twip.TwipsToPointsInt(getWidth())
                        : (float)Twip.TwipsToPointsInt(getHeight());
        float leftTextWidth = 0.0f;
        float rightTextWidth = 0.0f;
        // Width is in whole points along the text axis, using the height when rotated. textAdded
        // is passed as retainXs, so only the object that added its report object to the text list
        // formats with it set.
        updateFormattedValue(textAdded, objectWidth);

        // always take into account else and if
        TextLayout layout = getElseLayout();
        if (layout != null)
        {
            leftTextWidth += layout.getAdvance();
        }

        layout = getIfLayout();
        if (layout != null)
        {
            rightTextWidth = layout.getAdvance();
        }

        // restrict width to available area.
        objectWidth = objectWidth - leftTextWidth - rightTextWidth;

        // Alignment uses the width left after the left prefix and right suffix. With empty text
        // nothing is positioned and offsetPoints keeps its previous value.
        if (getTextOrEmpty().length() > 0)
        {
            offsetPoints = computeAlignmentOffset(objectWidth);

            if (isSectionLineMode())
            {
                computeTextPositions(Twip.TwipsToPointsInt(getWidth()),
                        offsetPoints);
            }

            offsetPoints += leftTextWidth;

            // The fixed right suffix sign advance minus the fixed left prefix sign advance shifts
            // the text. Example: advances of 6 and 4 points move it 2 points right.
            offsetPoints += getBAdvance() - getAAdvance();
        }
    }

    /**
     * Lays out the object and records whether this object added its report object to
     * the text list.
     */
    public void layout(CellRange range, boolean pageUnbounded, List textData,
            TwipSize startPosition) throws FormatterException
    {
        // The superclass layout runs first, and textAdded is reset on each pass. The report object
        // is appended only if it is not already listed, so only the first formatter to add it gets
        // textAdded true.
        super.layout(range, pageUnbounded, textData, startPosition);

        textAdded = false;
        if (textData.contains(reportObject) == false)
        {
            textAdded = true;
            textData.add(reportObject);
        }

        // Runs last because it reads textAdded.
        layoutText();
    }

    /**
     * Checks run in this order: no formatted text, paintFlags 1 without suppressIfNoPages, and
     * non-special fields all leave the object unchanged. A special field may then be blanked, or
     * have its value replaced by paintFlags and its text rebuilt.
     */
    void applyFlags(int paintFlags, boolean suppressIfNoPages)
    {
        if (formattedText == null)
        {
            return;
        }

        if (paintFlags == 1 && suppressIfNoPages == false)
        {
            return;
        }

        if (FieldObject.isSpecialField((FieldObject)reportObject) == false)
        {
            return;
        }

        // if it is required to suppress this.
        if (suppressIfNoPages
                && fieldProperties.getTextProperties()
                        .getSuppressIfNoHorizontalPages())
        {
            // With formattedText cleared, paint draws nothing and later applyFlags calls return at
            // the first check.
            formattedText = null;
            return;
        }

        if (paintFlags == 1)
        {
            return;
        }

        // replace the default value with the paint flag.
        defaultValue = NumberValue.fromLong(paintFlags);

        // let the formatted text be regenerated from the new value.
        formattedText = null;
        textLayoutRef = null;
        gotoLayoutRef = null;
        voidLayoutRef = null;

        // formattedText must be null before this call, because updateFormattedValue recomputes
        // only when it is null. Example: paintFlags 3 makes the field format the number 3.
        layoutText();
    }

    /**
     * @return The formatted text, or an empty string if there is none.
     */
    private String getTextOrEmpty()
    {
        if (formattedText != null)
        {
            return formattedText.getText();
        }
        else
        {
            return "";
        }
    }

    public FontColourProperties getFontProperties()
    {
        return fontHolder;
    }

    public String getFormulaText()
    {
        if (formattedText == null)
        {
            return "";
        }
        return formattedText.buildFullTextWithPadding();
    }

    public int getLeadingSpaces()
    {
        if (formattedText == null)
        {
            return 0;
        }
        return formattedText.getFixedLeftPrefixLength();
    }

    public int getLineCount()
    {
        if (formattedText == null)
        {
            return 0;
        }
        return formattedText.getFixedRightSuffixSignLength();
    }

    public int getOffset()
    {
        if (formattedText == null)
        {
            return 0;
        }
        return formattedText.getFloatLeftPrefixSignLength();
    }

    public int getWidthOffset()
    {
        if (formattedText == null)
        {
            return 0;
        }
        return formattedText.getFloatRightSuffixSignLength();
    }

    public int getIntPart()
    {
        if (formattedText == null)
        {
            return 0;
        }
        return formattedText.getTextLength();
    }

    public String getDisplayText()
    {
        if (formattedText == null)
        {
            return "";
        }
        return formattedText.buildFullText();
    }

    /**
     * Get the fixed right suffix text, optionally padded in front to the length of the
     * fixed left prefix.
     * 
     * @param useFormulaPadding true gives a string with whitespace padding.
     */
    public String getPaddedCaseText(boolean useFormulaPadding)
    {
        if (formattedText == null)
        {
            return "";
        }

        String resultText = formattedText.getFixedRightSuffix();

        if (useFormulaPadding)
        {
            int fromPos = formattedText.getFixedLeftPrefix().length();
            int toPos = resultText.length();

            // Pads in front only when the left prefix is longer. A gap of exactly one adds one
            // space: suffix "ab" against prefix "abc" gives " ab".
            if (fromPos > toPos)
            {
                if (fromPos > toPos + 1)
                {
                    StringBuffer resultBuff = new StringBuffer();
                    for (int i = 0; i < fromPos - toPos; i++)
                    {
                        resultBuff.append(' ');
                    }
                    resultBuff.append(resultText);
                    resultText = resultBuff.toString();
                }
                else
                {
                    // we have to PAD.
                    StringBuffer buff = null;
                    do
                    {
                        buff = new StringBuffer();
                        buff.append(' ').append(resultText);
                        resultText = buff.toString();
                        toPos++;
                    }
                    while (toPos < fromPos);
                }
            }
        }

        return resultText;
    } // getPaddedCaseText

    /**
     * Get the fixed left prefix sign text, optionally padded in front to the length of
     * the fixed right suffix sign.
     * 
     * @param useFormulaPadding true gives a string with whitespace padding.
     */
    public String getPaddedVoidText(boolean useFormulaPadding)
    {
        if (formattedText == null)
        {
            return "";
        }

        String resultText = formattedText.getFixedLeftPrefixSign();

        if (useFormulaPadding)
        {
            int fromPos = formattedText.getFixedRightSuffixSign().length();
            int toPos = resultText.length();

            // Pads in front only when the right suffix sign is longer. A gap of exactly one adds
            // one leading space.
            if (fromPos > toPos)
            {
                if (fromPos > toPos + 1)
                {
                    StringBuffer resultBuff = new StringBuffer();
                    for (int i = 0; i < fromPos - toPos; i++)
                    {
                        resultBuff.append(' ');
                    }
                    resultBuff.append(resultText);
                    resultText = resultBuff.toString();
                }
                else
                {
                    // we have to PAD.
                    StringBuffer buff = null;
                    do
                    {
                        buff = new StringBuffer();
                        buff.append(' ').append(resultText);
                        resultText = buff.toString();
                        toPos++;
                    }
                    while (toPos < fromPos);
                }
            }
        }

        return resultText;
    } // getPaddedVoidText

    /**
     * Get the formatted text.
     */
    public String getForText()
    {
        if (formattedText == null)
        {
            return "";
        }
        return formattedText.getText();
    }

    /**
     * Get the float right suffix sign text, optionally padded at the end to the length
     * of the float right suffix.
     * 
     * @param useFormulaPadding true gives a string with whitespace padding.
     */
    public String getPaddedDText(boolean useFormulaPadding)
    {
        if (formattedText == null)
        {
            return "";
        }

        String resultText = formattedText.getFloatRightSuffixSign();

        if (useFormulaPadding)
        {
            int fromPos = formattedText.getFloatRightSuffix().length();
            int toPos = resultText.length();

            // Either branch pads on the right up to the float right suffix length. Example: sign
            // "-" against suffix "abc" becomes "-" followed by two spaces.
            if (fromPos > toPos)
            {
                if (fromPos > toPos + 2)
                {
                    StringBuffer resultBuff = new StringBuffer(resultText);
                    int dif = fromPos - toPos;
                    for (int i = 0; i < dif; i++)
                    {
                        resultBuff.append(' ');
                    }
                    return resultBuff.toString();
                }
                else
                {
                    // we have to PAD.
                    StringBuffer buff = null;
                    do
                    {
                        buff = new StringBuffer();
                        buff.append(resultText).append(' ');
                        resultText = buff.toString();
                        toPos++;
                    }
                    while (toPos < fromPos);
                }
            }
        }
        return resultText;
    } // getPaddedDText

    /**
     * Get the fixed right suffix sign text, optionally padded at the end to the length
     * of the fixed right suffix text.
     * 
     * @param useFormulaPadding true gives a string with whitespace padding.
     */
    public String getPaddedBText(boolean useFormulaPadding)
    {
        if (formattedText == null)
        {
            return "";
        }

        String resultText = formattedText.getFixedRightSuffixSignText();

        if (useFormulaPadding)
        {
            int fromPos = formattedText.getFixedRightSuffixText().length();
            int toPos = resultText.length();

            // Either branch pads on the right up to the fixed right suffix text length, in the
            // same way as getPaddedDText.
            if (fromPos > toPos)
            {
                if (fromPos > toPos + 2)
                {
                    StringBuffer resultBuff = new StringBuffer(resultText);
                    int dif = fromPos - toPos;
                    for (int i = 0; i < dif; i++)
                    {
                        resultBuff.append(' ');
                    }
                    return resultBuff.toString();
                }
                else
                {
                    // we have to PAD.
                    StringBuffer buff = null;
                    do
                    {
                        buff = new StringBuffer();
                        buff.append(resultText).append(' ');
                        resultText = buff.toString();
                        toPos++;
                    }
                    while (toPos < fromPos);
                }
            }
        }
        return resultText;
    } // getPaddedBText

    public RunList buildTextBox()
    {
        FormattedText fmttedTxt =
                FormattedText.createInterpreted(getFormulaText(),
                        getFontProperties(), 0, null,
                        getField().getDocument(),
                        fieldProperties.getStringProperties().getTextInterpretation());
        // Lays out the padded formula text at the object's width with height 0; splitAt compares
        // cuts against the resulting run list length.
        ParagraphLayouter textBuilder = new ParagraphLayouter(fmttedTxt);

        int width = ((ReportObject)getReportObject()).getWidth4();
        int height = 0;
        textBuilder.layoutParagraphs(width, height, getObjectProperties());

        return textBuilder.getOutput();
    }

    /**
     * @return whether the current segment is marked as suppressed.
     */
    public boolean isSuppressed()
    {
        // Only FormatSegment carries the flag; any other segment counts as not suppressed.
        boolean suppressThis = false;
        if (getStartBorder() instanceof FormatSegment)
        {
            suppressThis = ((FormatSegment)getStartBorder()).suppressed;
        }
        return suppressThis;
    }

    public Boundary splitAt(int cutPosition, boolean asLastSegment)
            throws FormatterException
    {
        // The cut must lie within the full height.
        Assert.isTrue(cutPosition <= getFullSize()
                .getHeight(),
                "Failed Assert: cutPosition <= getFullSize().getHeight()");

        Boundary segment = super.splitAt(cutPosition, asLastSegment);

        // A suppressed segment, or a cut at or past the laid-out text box length, gives a
        // FormatSegment built with true. Each call builds the whole text box again.
        if (isSuppressed())
        {
            segment = new FormatSegment(cutPosition, getStartBorder(), true);
        }
        else if (cutPosition >= this.buildTextBox().getLength())
        {
            segment = new FormatSegment(cutPosition, getStartBorder(), true);
        }

        return segment;
    }

    /**
     * @return the cached {@link FontRenderContext}, created again if it has been
     * garbage collected.
     */
    private FontRenderContext getRenderContext()
    {
        // The context uses an identity transform with antialiasing and fractional metrics on. It
        // is held weakly and rebuilt if collected.
        FontRenderContext fontRenderContext = null;

        if (null != renderContextRef)
        {
            fontRenderContext = (FontRenderContext)renderContextRef.get();
        }

        if (null == fontRenderContext)
        {
            fontRenderContext =
                    new FontRenderContext(new AffineTransform(), true, true);
            renderContextRef = new WeakReference(fontRenderContext);
        }

        return fontRenderContext;
    }

    /**
     * Gets the {@link TextLayout} for the text returned by {@link #getFormattedText()}.
     * If it has not been created yet, or has been garbage collected, a new one is
     * created and cached in {@link #textLayoutRef}.
     */
    private TextLayout getCachedLayout()
    {
        TextLayout layout = null;

        if (null != textLayoutRef)
        {
            layout = (TextLayout)textLayoutRef.get();
        }

        if (null == layout)
        {
            // Callers must make sure the formatted text is not empty. This path calls
            // createStyledLayout directly, and TextLayout rejects an empty string.
            String processedText = getFormattedText();
            layout = createStyledLayout(this.getRenderContext(), fontHolder, processedText);
            textLayoutRef = new WeakReference(layout);
        }
        return layout;
    }

    /**
     * @param frc
     * @param processedText
     * @return the styled layout, or null if there is no context or no text.
     */
    private TextLayout createLayout(FontRenderContext frc, String processedText)
    {
        TextLayout tl = null;
        if (null != frc && null != processedText && processedText.length() > 0)
        {
            tl = createStyledLayout(frc, fontHolder, processedText);
        }
        return tl;
    }

    /**
     * Layout of the left-and-right text, weakly cached. It is null when there is no formatted text
     * or the text builds to an empty string.
     */
    private TextLayout getVoidLayout()
    {
        TextLayout layout = null;
        if (voidLayoutRef != null)
        {
            layout = (TextLayout)voidLayoutRef.get();
        }
        if (layout == null)
        {
            String processedText = "";
            if (formattedText != null)
            {
                processedText = formattedText.buildLeftAndRightText();
            }

            layout = createLayout(this.getRenderContext(), processedText);
            voidLayoutRef = new WeakReference(layout);
        }
        return layout;
    }

    /**
     * Layout of the float text, weakly cached, and null when that text is empty.
     */
    private TextLayout getGotoLayout()
    {
        TextLayout layout = null;
        if (gotoLayoutRef != null)
        {
            layout = (TextLayout)gotoLayoutRef.get();
        }
        if (layout == null)
        {
            String processedText = "";
            if (formattedText != null)
            {
                processedText = formattedText.buildFloatText();
            }

            layout = createLayout(this.getRenderContext(), processedText);
            gotoLayoutRef = new WeakReference(layout);
        }
        return layout;
    }

    /**
     * Fetches the cached {@link TextLayout} of the given text for this object's
     * {@link FontColourProperties}, creating and caching it if needed. If no text was
     * supplied, returns <code>null</code>.
     * 
     * @param text the {@link String} to fetch data for
     */
    private TextLayout getCachedTextLayout(String text)
    {
        // Null or empty text gives null, and callers treat that as a missing part with zero
        // advance. It also keeps an empty string away from TextLayout, which rejects one.
        if (text == null || text.length() == 0)
        {
            // found nothing
            return null;
        }

        HashMap layoutProperties = null;
        // The outer lock covers only finding or creating the per-text map. The layout itself is
        // built under that map's own lock, so threads working on different texts do not wait for
        // each other.
        synchronized (layoutCache)
        {
            layoutProperties = (HashMap)layoutCache.get(text);
            if (layoutProperties == null)
            {
                layoutProperties = new HashMap();
                // Entries are keyed by text content. An entry can disappear once the string
                // instance stored as its key is no longer strongly held; the next call then builds
                // a fresh map.
                layoutCache.put(text, layoutProperties);
            }
        }
        TextLayout layout = null;

        synchronized (layoutProperties)
        {
            // Layouts are shared between instances whose FontColourProperties are equal as hash
            // keys, so equal text with equal font settings reuses one layout.
            layout = (TextLayout)layoutProperties.get(fontHolder);
            if (layout == null)
            {
                layout = createLayout(getRenderContext(), text);
                layoutProperties.put(fontHolder, layout);
            }
        }
        return layout;
    }

    private TextLayout getCaseLayout()
    {
        if (null != formattedText)
        {
            return getCachedTextLayout(formattedText.getFixedRightSuffix());
        }
        return null;
    }

    private TextLayout getElseLayout()
    {
        if (null != formattedText)
        {
            return getCachedTextLayout(formattedText.getFixedLeftPrefix());
        }
        return null;
    }

    private TextLayout getCharLayout()
    {
        if (null != formattedText)
        {
            return getCachedTextLayout(formattedText.getFixedRightSuffixSignText());
        }
        return null;
    }

    private TextLayout getIfLayout()
    {
        if (null != formattedText)
        {
            return getCachedTextLayout(formattedText.getFixedRightSuffixText());
        }
        return null;
    }

    private float getBAdvance()
    {
        if (formattedText != null)
        {
            TextLayout layout = getCachedTextLayout(formattedText.getFixedRightSuffixSign());
            if (layout != null)
            {
                return layout.getAdvance();
            }
        }
        return 0.0F;
    }

    private float getAAdvance()
    {
        if (formattedText != null)
        {
            TextLayout layout = getCachedTextLayout(formattedText.getFixedLeftPrefixSign());
            if (layout != null)
            {
                return layout.getAdvance();
            }
        }
        return 0.0F;
    }

    /**
     * Calculates the offset to apply to the text, based on the alignment of the object.
     * 
     * @param areaWidth is the width available for the text.
     */
    private float computeAlignmentOffset(float areaWidth)
    {
        float offset = 0;
        // Get the alignment property
        int alignment = objectProperties.getHorizontalAlignment().getValue();

        // If alignment is Default, get the alignment based on field.
        if (alignment == 0)
        {
            switch (getField().getFieldDefinition().getValueType().getTypeCode())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 16:
                case 17:
                case 18:
                    alignment = 3;
                    break;
                case 8:
                case 9:
                case 10:
                case 15:
                    alignment = 1;
                    break;
                default:
                    break;
            }
        }

        switch (alignment)
        {
            // Alignment 3 puts the float text's right edge at areaWidth, and alignment 2 centres
            // it. Example: areaWidth 100 with text width 40 gives 60 or 30. Text wider than the
            // area gives a negative offset.
            case 3:
                if (formattedText != null)
                {
                    String floatText = formattedText.buildFloatText();
                    offset =
                            areaWidth
                                    - (float)fontHolder.getFontObject()
                                            .getFont().getStringBounds(
                                                    floatText, getRenderContext()).getWidth();
                }
                break;
            case 2:
                if (formattedText != null)
                {
                    String floatText = formattedText.buildFloatText();
                    offset =
                            (areaWidth - (float)fontHolder.getFontObject()
                                    .getFont().getStringBounds(floatText,
                                            getRenderContext()).getWidth()) / 2;
                }
                break;
            default:
                break;
        } // switch
        return offset;
    }

    /**
     * Tight horizontal borders: the object is written and painted over the span of its text
     * (leftOffset to rightOffset) instead of its whole width.
     */
    private boolean isSectionLineMode()
    {
        com.dranetor.reports.reportdefinition.AdornmentProperties adornments = getAdornments();
        return adornments != null && adornments.isTightHorizontal();
    }

    /**
     * Computes the left and right offsets of the text within the object's width.
     */
    private void computeTextPositions(float containerWidth, float textOffset)
    {
        // Both offsets start at 0, so empty text leaves a zero-width span.
        leftOffset = 0;
        rightOffset = 0;

        boolean hasObjects = false;

        if (getFormattedText().length() > 0)
        {
            // avoid layouts if we are drawing a rotated string here
            if (objectProperties.getRotation() != 0)
            {
                // Rotated text spans from 0 to its ascent, capped at the container width.
                rightOffset = Math.min(getCachedLayout().getAscent(), containerWidth);
            }
            else
            {
                // consider the width of the left text
                TextLayout atext = getElseLayout();
                if (atext != null)
                {
                    hasObjects = true;
                    // The first part present fixes leftOffset; later parts only extend
                    // rightOffset. Example: no left prefix, alignment offset 20 and float text 30
                    // give 20 and 50. With a 10-point left prefix the result is 0 and 60.
                    leftOffset = rightOffset;
                    rightOffset = rightOffset + atext.getAdvance();
                }

                // Consider the alignment offset
                if (textOffset > 0)
                {
                    rightOffset = rightOffset + textOffset;
                }

                // Consider the width of goto text.
                TextLayout tl = getGotoLayout();
                if (tl != null)
                {
                    if (!hasObjects)
                    {
                        hasObjects = true;
                        leftOffset = rightOffset;
                    }
                    rightOffset = rightOffset + tl.getVisibleAdvance();
                }

                // Consider the rightText width here.
                TextLayout ltext = getIfLayout();
                if (ltext != null)
                {
                    if (hasObjects == false)
                    {
                        hasObjects = true;
                        leftOffset = rightOffset;
                    }
                    rightOffset = rightOffset + ltext.getAdvance();
                }

                // some validations.
                leftOffset = Math.max(leftOffset, 0);
                rightOffset = Math.min(rightOffset, containerWidth);
            }
        } // getFormattedText.length > 0
    } // computeTextPositions.

    /**
     * Creates and returns a {@link TextLayout} from the specified {@link FontRenderContext},
     * {@link FontColourProperties} and {@link String}.
     * 
     * @param frc the {@link FontRenderContext} to use when creating the {@link TextLayout}
     * @param font the {@link FontColourProperties} to use for styling the {@link TextLayout}
     * @param text the {@link String} to lay out
     * @return a {@link TextLayout} from the specified {@link FontRenderContext},
     */
    private TextLayout createStyledLayout(FontRenderContext frc,
            FontColourProperties font, String text)
    {
        // Underline and strikethrough are set only when the font asks for them. The text must not
        // be empty, since TextLayout rejects an empty string.
        Map attributes = new HashMap();
        attributes.put(TextAttribute.FONT, font.getFontObject().getFont());
        attributes.put(TextAttribute.FOREGROUND, font.getColour());
        if (font.getFontObject().isUnderlined())
        {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        }
        if (font.getFontObject().isStrikethrough())
        {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        return new TextLayout(text, attributes, frc);
    }

    public boolean findByName(Stack results, SearchOptions textBlockState,
            String text)
    {
        if( formattedText != null )
        {
            // Non-breaking spaces become plain spaces, so search text typed with ordinary spaces
            // matches.
            return CuttableFormatter.searchPattern(results, textBlockState, text,
                    formattedText.buildFullText().replace('\u00A0', ' '));
        }
        return false;
    }

    public NumericFieldProperties getFieldFormat()
    {
        return fieldProperties.getTextProperties();
    }

    public BooleanFieldProperties getSummaryOptions()
    {
        return fieldProperties.getBorderProperties();
    }

    public NumericFieldProperties getAltFieldFormat()
    {
        return fieldProperties.getFontProperties();
    }

    public TimeFieldProperties getStringProps()
    {
        return fieldProperties.getLineProperties();
    }

    public DateFieldProperties getFieldKind()
    {
        return fieldProperties.getParagraphProperties();
    }

    public DateTimeFieldProperties getFieldTypeInfo()
    {
        return fieldProperties.getHyperlinkProperties();
    }

    public StringFieldProperties getStringFieldProperties()
    {
        return fieldProperties.getStringProperties();
    }

    /**
     * @return the defaultValue
     */
    public FieldValue getDefaultValueField()
    {
        return defaultValue;
    }

}
