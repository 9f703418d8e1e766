/*
 * Serializes formatter-state items (property objects, field formats, sections, indexed objects,
 * summary info) into the serialization ObjectWriter as records. Each method opens a record with a
 * record id, a version and a third argument, writes fields in a fixed order and closes it, so the
 * order of write calls is the record layout. Most methods take the version from the FormatterState
 * and end the record with the item's index from it, so the item must already be registered there.
 * writeFieldProperties brackets nested type-specific records between an empty opening record and
 * an empty closing record, and the state's sharing setting decides which of them appear.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.IndexedObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.ReportSummaryInfo;

import org.apache.log4j.Logger;

public class ObjectWriter
{
	/**
	 * Used only to log a hyperlink store failure before it is rethrown.
	 */
	private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
	

    /**
     * Writes the adornment properties record.
     */
    static void writeAdornmentProperties(AdornmentProperties ap, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        writer.startRecord(15, fs.getVersion(), 2);
        writer.writeEnum(ap.getLeftLineStyle().value());
        writer.writeEnum(ap.getRightLineStyle().value());
        writer.writeEnum(ap.getTopLineStyle().value());
        writer.writeEnum(ap.getBottomLineStyle().value());

        // Bit 1 is tight horizontal, bit 4 drop shadow and bit 8 close border on page break; bit 2
        // is not set here. Example: drop shadow plus close border gives 4 | 8 = 12.
        int flags = 0;
        if (ap.isTightHorizontal())
        {
            flags |= 1;
        }

        if (ap.hasDropShadow())
        {
            flags |= 4;
        }

        if (ap.isCloseBorderOnPageBreak())
        {
            flags |= 8;
        }

        writer.writeFlags(flags);
        writer.writeColour(ap.getBorderColour());
        writer.writeColour(ap.getBackgroundColour());
        writer.writeShort(ap.getLineWidth());
        writer.writeEnum(ap.getHorizontalAlignment().value());
        writer.writeEnum(ap.getVerticalAlignment().value());
        writer.writeShort(ap.getInsets().getLeft());
        writer.writeShort(ap.getInsets().getRight());
        writer.writeShort(ap.getInsets().getTop());
        writer.writeShort(ap.getInsets().getBottom());
        writer.writeShort(ap.getCornerRounding());
        try
        {
            // The hyperlink writes its own data into the middle of this record, between the corner
            // rounding and the index.
            ap.getHyperlink().store(writer);
        }
        catch (ReportException e)
        {
			// Logged and wrapped, so callers see the store failure as an EncapsulationException.
			log.error(e);
            throw new EncapsulationException(e);
        }

        // The adornment must have gone through FormatterState.addAdornment; otherwise the lookup
        // fails an assertion and -1 is passed to writeUnsignedInt.
        writer.writeUnsignedInt(fs.getAdornmentIndex(ap));
        writer.endRecord();
    }


    /**
     * Writes the boolean field format record.
     */
    static void writeBooleanFieldProperties(BooleanFieldProperties btfd, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        writer.startRecord(25, fs.getVersion(), 2);
        writer.writeEnum(btfd.getOutputType().value());
        writer.endRecord();
    }

    /**
     * Writes the field properties; the type-specific formats are only written
     * when field properties are shared, the string format always.
     */
    static void writeFieldProperties(FieldProperties fp, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        // This empty record opens the group of field format records; the empty record written at
        // the end closes it.
        writer.startRecord(16, fs.getVersion(), 0);
        writer.endRecord();

        boolean isShareFieldProperties = fs.isShareFieldProperties();

        // The system-default flag record appears only when properties are shared.
        if (isShareFieldProperties)
        {
            writer.startRecord(18, fs.getVersion(), 2);
            int flags = 0;
            if (fp.isSystemDefaultFormatting())
            {
                flags |= 1;
            }
            writer.writeFlags(flags);
            writer.endRecord();
        }

        // Every type-specific record is gated on sharing. With sharing off,
        // FormatterState.addFieldProperties stored copies with these formats set to null, so both
        // sides leave them out.
        if (fp.getNumericFieldProperties() != null && isShareFieldProperties == true)
        {
            writeNumericFieldProperties(fp.getNumericFieldProperties(), fs, writer);
        }

        if (fp.getCurrencyFieldProperties() != null && isShareFieldProperties == true)
        {
            // Currency formats use the same writer and record id as numeric formats, so the two
            // records are told apart only by their position in the sequence.
            writeNumericFieldProperties(fp.getCurrencyFieldProperties(), fs, writer);
        }

        if (fp.getDateFieldProperties() != null && isShareFieldProperties == true)
        {
            writeDateFieldProperties(fp.getDateFieldProperties(), fs, writer);
        }

        if (fp.getTimeFieldProperties() != null && isShareFieldProperties == true)
        {
            writeTimeFieldProperties(fp.getTimeFieldProperties(), fs, writer);
        }

        if (fp.getDateTimeFieldProperties() != null && isShareFieldProperties == true)
        {
            writeDateTimeFieldProperties(fp.getDateTimeFieldProperties(), fs, writer);
        }

        if (fp.getBooleanFieldProperties() != null && isShareFieldProperties == true)
        {
            writeBooleanFieldProperties(fp.getBooleanFieldProperties(), fs, writer);
        }

        // The string format record is written whenever one is present, whatever the sharing
        // setting.
        if (fp.getStringFieldProperties() != null)
        {
            writeStringFieldProperties(fp.getStringFieldProperties(), fs, writer);
        }

        writer.startRecord(17, fs.getVersion(), 0);
        writer.endRecord();
    }

    /**
     * Writes the numeric field format record.
     */
    private static void writeNumericFieldProperties(NumericFieldProperties nfd, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        writer.startRecord(19, fs.getVersion(), 2);

        // Bits 1, 2, 4, 16, 32 and 64 mirror the boolean options directly. Example: thousands
        // separators and a leading zero only gives 2 | 4 = 6.
        int flags = 0;

        if (nfd.getSuppressIfZero())
        {
            flags |= 1;
        }

        if (nfd.getUseThousandsSeparators())
        {
            flags |= 2;
        }

        if (nfd.getUseLeadingZero())
        {
            flags |= 4;
        }

        // Bit 8 is derived from the currency symbol type: it is set for any type other than none,
        // not from a separate property.
        if (nfd.getCurrencySymbolType() != com.dranetor.reports.common.enums.CurrencySymbol.none)
        {
            flags |= 8;
        }

        if (nfd.getUseOneCurrencySymbolPerPage())
        {
            flags |= 16;
        }

        if (nfd.getUseReverseSign())
        {
            flags |= 32;
        }

        if (nfd.allowFieldClipping())
        {
            flags |= 64;
        }

        writer.writeFlags(flags);

        writer.writeEnum(nfd.getNegativeType().value());
        writer.writeInt(nfd.getDecimalPlaces());
        writer.writeEnum(nfd.getRoundingType().value());
        writer.writeEnum(nfd.getCurrencySymbolType().value());
        writer.writeEnum(nfd.getCurrencyPosition().value());
        writer.writeValue(nfd.getCurrencySymbol());
        writer.writeValue(nfd.getThousandSymbol());
        writer.writeValue(nfd.getDecimalSymbol());
        writer.writeValue(nfd.getZeroValue());
        writer.endRecord();
    }

    /**
     * Writes the date field format record.
     */
    private static void writeDateFieldProperties(DateFieldProperties ddtd, FormatterState fs,
            com.dranetor.reports.common.serialization.ObjectWriter writer) throws EncapsulationException, SerializationException
    {
        writer.startRecord(22, fs.getVersion(), 2);
        writer.writeEnum(ddtd.getDateOrder().value());
        writer.writeEnum(ddtd.getYearType().value());
        writer.writeEnum(ddtd.getMonthType().value());
        writer.writeEnum(ddtd.getDayType().value());
        writer.writeEnum(ddtd.getDayOfWeekType().value());
        writer.writeEnum(ddtd.getDayOfWeekPosition().value());
        writer.writeEnum(ddtd.getDayOfWeekEnclosure().value());
        writer.writeEnum(ddtd.getEraType().value());
        writer.writeValue(ddtd.getPrefixSeparator());
        writer.writeValue(ddtd.getFirstSeparator());
        writer.writeValue(ddtd.getSecondSeparator());
        writer.writeValue(ddtd.getThirdSeparator());
        writer.writeValue(ddtd.getDayOfWeekSeparator());
        writer.writeEnum(ddtd.getCalendarType().value());
        writer.writeEnum(ddtd.getWindowsDefaultType().value());
        writer.endRecord();
    }

    /**
     * Writes the date-time field format record.
     */
    private static void writeDateTimeFieldProperties(DateTimeFieldProperties dtdd, FormatterState fs,
            com.dranetor.reports.common.serialization.ObjectWriter writer) throws EncapsulationException, SerializationException
    {
        writer.startRecord(24, fs.getVersion(), 2);
        writer.writeEnum(dtdd.getDateTimeOrder().value());
        writer.writeValue(dtdd.getDateTimeSeparator());
        writer.endRecord();
    }

    /**
     * Writes the time field format record.
     */
    private static void writeTimeFieldProperties(TimeFieldProperties ttfd, FormatterState fs,
            com.dranetor.reports.common.serialization.ObjectWriter writer) throws EncapsulationException, SerializationException
    {
        writer.startRecord(23, fs.getVersion(), 2);
        writer.writeEnum(ttfd.getAmPmType().value());
        writer.writeEnum(ttfd.getHourType().value());
        writer.writeEnum(ttfd.getMinuteType().value());
        writer.writeEnum(ttfd.getSecondType().value());
        writer.writeEnum(ttfd.getTimeBase().value());
        writer.writeValue(ttfd.getAmString());
        writer.writeValue(ttfd.getPmString());
        writer.writeValue(ttfd.getHourMinuteSeparator());
        writer.writeValue(ttfd.getMinuteSecondSeparator());
        writer.endRecord();
    }

    /**
     * Writes the string field format record.
     */
    private static void writeStringFieldProperties(StringFieldProperties sfd, FormatterState fs,
            com.dranetor.reports.common.serialization.ObjectWriter writer) throws EncapsulationException, SerializationException
    {
        writer.startRecord(21, fs.getVersion(), 2);
        // A constant zero short is written before the string format's own fields.
        writer.writeShort(0);

        writer.writeShort(sfd.getMaxNLines());
        writer.writeShort(sfd.getCharacterSpacing());
        writer.writeUnsignedInt(sfd.getLineSpacing());
        writer.endRecord();
    }

    /**
     * Writes the report object properties record.
     */
    static void writeReportObjectProperties(ReportObjectProperties rop, FormatterState fs,
            com.dranetor.reports.common.serialization.ObjectWriter writer) throws EncapsulationException, SerializationException
    {
        writer.startRecord(14, fs.getVersion(), 2);
        int flags = 0;

        // The first two bits are set when the property is false (hidden, not printable), the other
        // three when it is true. Example: a hidden object that can grow gives 1 | 4 = 5.
        if (rop.isVisible() == false)
        {
            flags |= 1;
        }

        if (rop.isPrintable() == false)
        {
            flags |= 2;
        }

        if (rop.canGrow() == true)
        {
            flags |= 4;
        }

        if (rop.isKeepTogether() == true)
        {
            flags |= 8;
        }

        if (rop.isCloseAtPageBreak() == true)
        {
            flags |= 16;
        }

        writer.writeFlags(flags);

        writer.writeEnum(rop.getHorizontalAlignment().value());
        writer.writeInt(rop.getRotation());

        String s = rop.getToolTipText();
        // The tooltip text is written as its string-table position; it is -1 when the text is
        // null, empty or was never added with addString.
        int alt_index = fs.getStringIndex(s);

        writer.writeStringIndex(alt_index);

        writer.writeUnsignedInt(fs.getReportObjectPropertiesIndex(rop));
        writer.endRecord();
    }

    /**
     * Writes the section properties record.
     */
    static void writeSectionProperties(SectionProperties sp, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        // The record version is taken from the writer, not from fs as in the other property
        // records.
        writer.startRecord(92, writer.getVersion(), 2);

        String s = sp.getSectionName();
        // The section name goes out as a string-table index, -1 if the name was never added.
        int alt_index = fs.getStringIndex(s);
        writer.writeStringIndex(alt_index);

        writer.writeUnsignedInt(fs.getSectionPropertiesIndex(sp));
        writer.endRecord();
    }

    /**
     * Writes the indexed object record.
     */
    static void writeIndexedObject(IndexedObject io, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        // The version is a fixed literal rather than the state's version.
        writer.startRecord(87, 1360, 1);
        writer.writeEnum(io.getType().value());
        writer.writeValue(io.getName());
        writer.endRecord();
    }

    /**
     * Writes the font and colour record.
     */
    static void writeFontColour(FontColourProperties fcd, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        writer.startRecord(13, fs.getVersion(), 2);
        writer.writeUnsignedInt(-1476394993);

        writer.writeValue(fcd.getFontName());
        writer.writeValue("");
        writer.writeFlags(1);

        // FIXME Which field does this flag need to be set from?
        int flags = fcd.getWeight();
        flags |= (fcd.getFontObject().isItalic() ? 1 : 0);
        writer.writeFlags(flags);

        writer.writeUnsignedInt(0);
        // A twip is 1/20 of a point, so this gives the size in whole points by integer division:
        // 240 twips gives 12, and 250 also gives 12. The same value is written twice.
        writer.writeShort(fcd.getSizeTwips() / 20);
        writer.writeShort(fcd.getSizeTwips() / 20);

        writer.writeColor(fcd.getColour());
        // The family is written as its enum ordinal, so reordering that enum changes the written
        // value.
        writer.writeUnsignedInt(fcd.getFontObject().getFamily().ordinal());

        // A second name, taken from the converted font object, follows the name stored in the
        // properties.
        writer.writeValue(fcd.getFontObject().toFont().getFontName());
        writer.writeFlags(0);
        writer.writeUnsignedInt(fs.getFontColourIndex(fcd));
        writer.endRecord();
    }

    /**
     * Writes the report summary record.
     */
    public static void writeReportSummaryInfo(ReportSummaryInfo info, FormatterState fs, com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws EncapsulationException, SerializationException
    {
        // Uses a fixed version and ignores fs; unlike the other writers this method is public.
        int version = 2304;
        writer.startRecord(107, version, 2);
        writer.writeValue(info.getTitle());
        writer.writeValue(info.getSubject());
        writer.writeValue(info.getAuthor());
        writer.endRecord();
    }

}
