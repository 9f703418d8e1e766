/*
 * Formats a string field for one cell range. The constructor picks the text, createReportSection
 * turns it into paragraph-formatted text, and accept and encapsulate write the object out. The
 * text is the object's display string when it has a display formula with code or a non-empty
 * display string. Otherwise it is a string field value, or the first element of an array of
 * strings. accept registers the font and field properties with the shared FormatterState.
 * encapsulate then writes a header record, the parent's data, offsets, caption, hyperlink and
 * conditional format, closes the record, and follows it with the text runs and a trailer record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.RunListWriter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ElementPosition;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;

public class FormattedStringObject extends CuttableFormatter
{
    /**
     * Null when no usable text was found; createReportSection then returns no section and
     * writeText writes an empty string.
     */
    private final String text;
    private FieldProperties fieldProperties;
    private final FontColourProperties font;

    protected FormattedStringObject(Boundary startBoundary,
                                    Boundary endBoundary,
                                    FieldObject obj,
                                    CellRange cellRange)
            throws FormatterException
    {
        super(startBoundary, endBoundary, obj, cellRange);

        try
        {
            // Resolving the value may throw FieldException, which is logged and rethrown as a
            // FormatterException below.
            FieldValue fieldValue = cellRange.getFieldValue(obj.getFieldDefinition());

            ReportObjectProperties props = getObjectProperties();
            String escapedText = props.getDisplayString();
            ReportFormula formula = props.getDisplayStringFormula();

            // Use the object's own text if it has a formula with code or non-empty text;
            // otherwise use the field value.
            if (((formula != null) && !(formula.getFormulaInfo().hasNoCode()))
                 || ((escapedText != null) && (escapedText.length() > 0)))
            {
                // For example, an empty display string with a formula that has no code falls
                // through to the field value, while any non-empty display string is used even when
                // the field has a value.
                text = escapedText;
            }
            else
            {
                if (fieldValue instanceof StringValue)
                {
                    text = ((StringValue)fieldValue).getString();
                }
                else if (fieldValue instanceof ArrayValue)
                {
                    // we try to handle this gracefully
                    String fieldValueToShow = null;

                    ArrayValue elementvals = (ArrayValue)fieldValue;
                    int count = elementvals.getLength();

                    // An empty array leaves the text null, as does a first element that is not a
                    // string; later elements are never shown.
                    if (count > 0)
                    {
                        // only the first value is shown
                        FormulaValue firstValue = elementvals.get(0);
                        if (firstValue instanceof StringValue)
                        {
                            StringValue firstString = (StringValue)firstValue;
                            fieldValueToShow = firstString.getString();
                        }
                    }

                    text = fieldValueToShow;
                }
                else
                {
                    // Any other value type, or a null value, gives null text.
                    text = null;
                }
            }

            // resolve the field properties and font for this cell range
            fieldProperties = obj.getFormulaSet().substituteCopy(cellRange);

            // The font is resolved against the same cell range as the field properties.
            font = obj.getFontColourProperties().resolveWith(cellRange);
        }
        catch (FieldException fe)
        {
            FormatLogger.logException(fe);
            throw new FormatterException(fe);
        }
    }

    public String toString()
    {
        return "Formatted string field object (" + reportObject.getName() + ")";
    }

    protected FormattedText createReportSection(CellRange rowOptimize)
            throws FormatterException
    {
        // No text means no formatted section; callers get null rather than an empty paragraph.
        if (text == null)
            return null;

        StringFieldProperties svals = fieldProperties.getStringFieldProperties();

        // Alignment comes from the object's properties, while every other paragraph setting comes
        // from the string field properties.
        AlignmentType alignment = objectProperties.getHorizontalAlignment();

        // use an explicit alignment in place of the default one
        if (alignment == AlignmentType.DEFAULT)
            alignment = AlignmentType.LEFT;

        ParagraphFormat lineformat = new ParagraphFormat(alignment,
                                                         svals.getLineSpacingType(),
                                                         svals.getLineSpacing(),
                                                         svals.getFirstLineIndent(),
                                                         svals.getLeftIndent(),
                                                         svals.getRightIndent(),
                                                         svals.getReadingOrder());

        // The text is interpreted according to the field's text interpretation setting, using the
        // resolved font and the paragraph format above.
        return FormattedText.createInterpreted(text, font, 0, lineformat, null, svals.getTextInterpretation());
    }

    private FieldObject getObjectDefinition()
    {
        return (FieldObject) getReportObject();
    }

    public void accept(FormatterState state)
            throws EncapsulationException
    {
        // The font and field properties are registered here so that writeFieldReferences can later
        // look up their indices; its assertions expect both to be found.
        super.accept(state);

        if (font != null)
        {
            state.addFontColour(font);
        }

        if (fieldProperties != null)
            state.addFieldProperties(fieldProperties, getObjectDefinition().getFieldDefinition().getValue());
    }

    public void encapsulate(FormatterState state, ObjectWriter out)
             throws EncapsulationException, SerializationException
    {
        // The type id, 4 when field values are included and 2 otherwise, becomes the third
        // argument of beginRecord in writeHeader.
        int encapsTypeId = state.isIncludeFieldValues() ? 4 : 2;
        state.isIncludeFieldValues();
        boolean useScalarVal = true;
        // The header opens the record that super.encapsulate and the fields below write into, and
        // that endRecord later closes.
        writeHeader(state, out, encapsTypeId, useScalarVal);

        super.encapsulate(state, out);

        RunList range = getPageLayout();

        int cutLength = computeOffset(0);

        if (useScalarVal)
        {
            // length of the text
            out.writeShort(1);
            // When the cut lies below the text the offset is written as 0; otherwise it is the
            // value computeOffset gave for position 0, which must stay below Short.MAX_VALUE.
            int endoffset = !isCutBelowText() ? cutLength : 0;
            int offset = 1 + endoffset - 1;
            CommonUtil.Assert.check(offset < Short.MAX_VALUE);
            out.writeShort(offset);
        }
        else
        {
            writeFieldReferences(state, out);
        }

        // Dimensions are written only for referenced or grouped objects, the same test that picks
        // the record ids in writeHeader.
        if (getObjectDefinition().isReferenced() || getObjectDefinition().isInGroup())
            writeDimensions(state, out);

        writeCaption(out);

        // add hyperlink field
        out.writeString(getHyperlink());

        if (useScalarVal)
        {
            // This writes the position of the cut start in the run list, or 0 when the cut is
            // below the text or there is no run list.
            out.writeInt(!isCutBelowText()  && range != null ? range.getPosition(getCutStart(), false) : 0);
            out.writeByte(0);
        }

        encodeConditionalFormat(state, out);

        if (getObjectDefinition().isReferenced())
            writeExtraDimensions(state, out);

        // The runs and the trailer follow after this record is closed.
        out.endRecord();

        if (useScalarVal)
        {
            if (range != null)
            {
                RunListWriter border = new RunListWriter(range);
                int offsetLength = !isCutBelowText() ? cutLength : 0;
                // Runs are written from cutStart for the same length used in the record's offset,
                // or zero length when the cut is below the text.
                border.writeRuns(state, out, com.dranetor.reports.formatter.formatter.encapsulation.WriteMode.RUNS,
                                                                cutStart, offsetLength);
            }
            writeTrailer(state, out);
        }
    }

    private void writeTrailer(FormatterState state, ObjectWriter out)
        throws SerializationException
    {
        // Referenced or grouped objects use the fixed version 1360 and record id 60, matching the
        // 59 header; others use the state's version and id 50, matching the 49 header.
        int version = 1360;

        if (getObjectDefinition().isReferenced() || getObjectDefinition().isInGroup())
        {
            out.beginRecord(60, version, 0);
        }
        else
        {
            out.beginRecord(50, state.getVersion(), 0);
        }
        out.endRecord();
    }

    private void writeHeader(FormatterState state, ObjectWriter out, int encapsTypeId, boolean useScalarVal)
         throws SerializationException
    {
        int version = 1360;

        if (getObjectDefinition().isReferenced() || getObjectDefinition().isInGroup())
        {
            int encapSubType = useScalarVal ? 59 : 58;
            out.beginRecord(encapSubType, version, encapsTypeId);
        }
        else
        {
            out.beginRecord(useScalarVal ? 49 : 48, state.getVersion(), encapsTypeId);
        }
    }

    private void writeDimensions(FormatterState state, ObjectWriter out)
         throws SerializationException
    {
        if (getObjectDefinition().isReferenced() || getObjectDefinition().isInGroup())
        {
            // The same page range is written again as ints by writeExtraDimensions for referenced
            // objects; here it is written as shorts.
            ElementPosition range = state.getPageRange();
            out.writeShort(range.getStart());
            out.writeShort(range.getEnd());
        }

    }

    private void writeExtraDimensions(FormatterState state, ObjectWriter out)
        throws SerializationException
    {
        if (getObjectDefinition().isReferenced())
        {
            ElementPosition range = state.getPageRange();
            out.writeInt(range.getStart());
            out.writeInt(range.getEnd());
        }
    }

    protected void writeFieldReferences(FormatterState state, ObjectWriter out)
        throws EncapsulationException, SerializationException
    {
        int index = state.getFieldPropertiesIndex(fieldProperties);
        CommonUtil.Assert.check(index != -1, "Field properties not found in encapInfo");
        out.writeShort(index);

        index = state.getFontColourIndex(font);
        CommonUtil.Assert.check(index != -1, "Font colour not found in encapInfo");
        out.writeShort(index);

        out.writeTypeCode(getEncapsulateType());
        out.writeByte(1);
        writeText(out);
    }

    protected void writeText(ObjectWriter out)
            throws EncapsulationException, SerializationException
    {
        // Null text is written as an empty string, so the string is always present in the output.
        out.writeString(text == null ? "" : text);
    }

    protected int getEncapsulateType()
    {
        return 1;
    }

    int getTopOffset()
    {
        return fieldProperties.getStringFieldProperties().getMaxNLines();
    }

    public StringFieldProperties getFieldProperties()
    {
        return fieldProperties.getStringFieldProperties();
    }

    public String getText()
    {
        return text;
    }

    public FontColourProperties getFont()
    {
        return font;
    }

}
