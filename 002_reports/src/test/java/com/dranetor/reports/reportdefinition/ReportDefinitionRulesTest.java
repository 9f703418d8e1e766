/*
 * Pins down rules of several report-definition types that other parts of the engine depend on:
 * stored codes of special variables, format-key lookup by name, cross-tab transposition, axis
 * settings and section codes written and read back, command-log text formatting, the print order
 * of section names, and period-end dates for date groups. Each test builds its objects directly,
 * without a report document. The two record tests share one pattern: write one record into a
 * MemoryStream, close the writer, then read from the stream's input, passing the same value to
 * writer and reader.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.ValueType;

import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.AreaSectionKind;
import com.dranetor.reports.common.enums.SectionKind;

import org.junit.Test;

public class ReportDefinitionRulesTest
{
    /** The data engine answers the page variables by these stored codes (SpecialVarValueProvider). */
    @Test
    public void pageVariablesKeepTheCodesTheDataEngineSwitchesOn()
    {
        assertEquals(7, SpecialVarFieldType.PAGE_NUMBER.value());
        assertEquals(9, SpecialVarFieldType.TOTAL_PAGE_COUNT.value());
        assertEquals(17, SpecialVarFieldType.PAGE_N_OF_M.value());
        // two names share code 9: reading it back gives the first
        assertSame(SpecialVarFieldType.TOTAL_PAGE_COUNT, SpecialVarFieldType.fromCode(SpecialVarFieldType.PAGE_COUNT.getCode()));
        // An unknown code gives null rather than an exception, so callers must check the result.
        assertNull(SpecialVarFieldType.fromCode(99));
        assertFalse(SpecialVarFieldType.ACTIVE.isPrintable());
        assertTrue(SpecialVarFieldType.ACTIVE.isRequired());
    }

    /** Format formulas find their key by the property's name (FormatProperties.applyFormulaSpec). */
    @Test
    public void formatKeysAreFoundByPropertyName()
    {
        // fromName takes the property's camel-case name, while lookup takes the constant's
        // upper-case name, and the two reach differently named constants here.
        assertSame(ChartFormatKeys.ALLOW_FIELD_CLIPPING, ChartFormatKeys.fromName("allowFieldClipping"));
        assertSame(ChartFormatKeys.wordWrap, ChartFormatKeys.lookup("WORD_WRAP"));
        // An unknown property name yields null, not an exception.
        assertNull(ChartFormatKeys.fromName("noSuchProperty"));
    }

    /** The cross-tab stores row/column settings under its own names; transposing swaps them. */
    @Test
    public void crossTabTransposeSwapsRowAndColumnSettings()
    {
        // Only row grand totals and column labels are switched off before transposing; the
        // assertions then read the swapped values through the getters as they are named.
        CrossTabSettings settings = new CrossTabSettings();
        settings.setShowRowGrandTotals(false);
        settings.setShowColumnLabels(false);
        settings.transpose();
        assertTrue(settings.isWrapping());        // row grand totals take the column value
        assertFalse(settings.hasGroups());        // column grand totals take the row value
        assertTrue(settings.isKeepTogether() == false && settings.isShowingColumnLabels());
        assertFalse(settings.hasTopLevelRunning());
    }

    /** Grid spacing written with the grid reads back; places beyond the known ones are skipped. */
    @Test
    public void axisSettingsReadBackWhatWasWritten() throws Exception
    {
        AxisKind axis = new AxisKind();
        // Only NEST is enabled, so VERTICAL must read back disabled and the ROW_GAP spacing as
        // zero.
        axis.setEnabled(AxisKind.AxisDirection.NEST, true);
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        // The same record id, 206, is given to readFrom below.
        writer.startRecord(206, 0x700, 1);
        axis.writeTo(writer);
        writer.endRecord();
        // The writer is closed before the stream is turned into input for the reader.
        writer.close();

        AxisKind read = new AxisKind();
        RecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        read.readFrom(reader, 206);
        assertTrue(read.isEnabled(AxisKind.AxisDirection.NEST));
        assertFalse(read.isEnabled(AxisKind.AxisDirection.VERTICAL));
        assertEquals(0, read.getSpacing(AxisKind.AxisDirection.ROW_GAP));
    }

    /** Command log values stay on one line and are cut when long. */
    @Test
    public void commandLogTextIsEscapedAndShortened()
    {
        // A newline inside the text becomes the two characters backslash and n, and the value is
        // wrapped in double quotes, so one log entry stays on one line.
        assertEquals("\"a\\nb\"", CommandLogger.formatText("a\nb"));
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 100; i++)
            longText.append('x');
        // A 100-character value comes back 67 characters long in total; the assertion fixes only
        // the length, not which characters are kept or added.
        assertEquals(67, CommandLogger.abbreviate(longText.toString()).length());
        // A null value is written as the word null, so describing a missing value gives text
        // rather than failing.
        assertEquals("null", CommandLogger.describe(null));
    }
    /** Lines spanning sections find the sections between their ends by this order. */
    @Test
    public void sectionNamesSortInPrintOrder()
    {
        // The names are built through several constructors (by SectionKind, by SectionCode with an
        // AreaSectionKind, from SECTION_KEY, and from an AreaCode), so the ordering is checked
        // across all of them.
        GroupName pageHeader = new GroupName(SectionKind.pageHeader, 0, true, 0);
        GroupName reportHeader = new GroupName(new SectionCode(AreaSectionKind.TITLE_PAGE, 0, true, 0));
        GroupName group1Header = new GroupName(new SectionCode(AreaSectionKind.GROUP_HEADER, 1, true, 0));
        GroupName group2Header = new GroupName(new SectionCode(AreaSectionKind.GROUP_HEADER, 2, true, 0));
        GroupName detail = new GroupName(SectionCode.SECTION_KEY);
        // detailB is the section with index 1 of the detail area and must sort after detail.
        GroupName detailB = new GroupName(new SectionCode(new AreaCode(AreaKind.DETAIL, 0, true), 1));
        // Footers run in reverse group order, group 2's footer before group 1's, mirroring the
        // headers above.
        GroupName group2Footer = new GroupName(SectionKind.groupFooter, 2, false, 0);
        GroupName group1Footer = new GroupName(SectionKind.groupFooter, 1, false, 0);
        GroupName reportFooter = new GroupName(SectionKind.SUMMARY_PAGE, 0, false, 0);
        GroupName pageFooter = new GroupName(SectionKind.pageFooter, 0, false, 0);
        GroupName[] order = { pageHeader, reportHeader, group1Header, group2Header, detail, detailB,
                              group2Footer, group1Footer, reportFooter, pageFooter };
        // Only neighbours are compared, so the whole order rests on compareTo being transitive.
        for (int i = 0; i + 1 < order.length; i++)
            assertTrue("position " + i, order[i].compareTo(order[i + 1]) < 0);
        // Two names built from SECTION_KEY compare equal, which is the tie case of the order.
        assertEquals(0, detail.compareTo(new GroupName(SectionCode.SECTION_KEY)));
    }

    /** Section codes name their area and section letter and read back what was written. */
    @Test
    public void sectionCodesKeepAreaLevelSideAndIndex() throws Exception
    {
        // A group footer of level 3, on the footer side (false), with section index 2; the rest of
        // the test checks each part is kept.
        SectionCode footer = new SectionCode(SectionKind.groupFooter, 3, false, 2);
        assertTrue(footer.isGroupSection());
        assertFalse(footer.isHeader());
        assertSame(SectionKind.groupFooter, footer.getKind());
        assertEquals(new AreaCode(AreaKind.GROUP, 3, false), footer.getAreaCode());
        assertTrue(new SectionCode(AreaSectionKind.TITLE_PAGE, 0, true, 0).isFirstPageSection());
        // indexName turns an index into letters: 0 gives a, 25 with the upper-case flag gives Z,
        // and 26 runs past the alphabet to aa.
        assertEquals("a", SectionCode.indexName(0, false));
        assertEquals("Z", SectionCode.indexName(25, true));
        assertEquals("aa", SectionCode.indexName(26, false));

        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        // readRecordHeader below is given the same three values.
        writer.startRecord(207, 0x700, 1);
        footer.write(writer);
        writer.endRecord();
        writer.close();
        RecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        reader.readRecordHeader(207, 0x700, 1);
        // load is called between readRecordHeader and endRecord, so the reader is already
        // positioned inside the record when the code is read.
        SectionCode read = SectionCode.load(reader);
        reader.endRecord();
        // equals compares the whole code, and the section index is also checked on its own.
        assertEquals(footer, read);
        assertEquals(2, read.getSectionIndex());
    }

    /** A date group showing the last date of its period: half-month (3) and month (4). */
    @Test
    public void periodEndIsTheLastDayOfTheValuesPeriod()
    {
        // 2024 is a leap year, so February ends on the 29th; the 20th falls in the second half of
        // the month and ends there with period 3, as the 10th does with the month period 4.
        assertEquals(DateValue.fromYMD(2024, 2, 29), ValueFormatter.applyPeriodToValue(DateValue.fromYMD(2024, 2, 20), ValueType.date, 3, new FieldProperties(), true));
        assertEquals(DateValue.fromYMD(2024, 2, 29), ValueFormatter.applyPeriodToValue(DateValue.fromYMD(2024, 2, 10), ValueType.date, 4, new FieldProperties(), true));
        // December checks the month end at the last day of the year.
        assertEquals(DateValue.fromYMD(2024, 12, 31), ValueFormatter.applyPeriodToValue(DateValue.fromYMD(2024, 12, 10), ValueType.date, 4, new FieldProperties(), true));
    }
}
