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
        assertNull(SpecialVarFieldType.fromCode(99));
        assertFalse(SpecialVarFieldType.ACTIVE.isPrintable());
        assertTrue(SpecialVarFieldType.ACTIVE.isRequired());
    }

    /** Format formulas find their key by the property's name (FormatProperties.applyFormulaSpec). */
    @Test
    public void formatKeysAreFoundByPropertyName()
    {
        assertSame(ChartFormatKeys.ALLOW_FIELD_CLIPPING, ChartFormatKeys.fromName("allowFieldClipping"));
        assertSame(ChartFormatKeys.wordWrap, ChartFormatKeys.lookup("WORD_WRAP"));
        assertNull(ChartFormatKeys.fromName("noSuchProperty"));
    }

    /** The cross-tab stores row/column settings under its own names; transposing swaps them. */
    @Test
    public void crossTabTransposeSwapsRowAndColumnSettings()
    {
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
        axis.setEnabled(AxisKind.AxisDirection.NEST, true);
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        writer.startRecord(206, 0x700, 1);
        axis.writeTo(writer);
        writer.endRecord();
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
        assertEquals("\"a\\nb\"", CommandLogger.formatText("a\nb"));
        StringBuffer longText = new StringBuffer();
        for (int i = 0; i < 100; i++)
            longText.append('x');
        assertEquals(67, CommandLogger.abbreviate(longText.toString()).length());
        assertEquals("null", CommandLogger.describe(null));
    }
}
