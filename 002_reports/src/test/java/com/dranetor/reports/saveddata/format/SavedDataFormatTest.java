/*
 * Tests that saved-data records come back byte for byte or value for value. Each test builds a
 * document, writes a record into a MemoryStream through StreamRecordWriter, reads it into a new
 * object and then writes it again or compares its getters. The first two tests compare the
 * rewritten bytes of BatchStreams with the originals: one uses empty streams, the other a
 * hand-built record that carries one formula field. The third writes a SavedDataCache header and
 * checks that reading it uses up the whole record and restores the three lengths.
 */
package com.dranetor.reports.saveddata.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.cache.SavedDataCache;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.junit.Test;

/** The saved-data records of a report: what is saved is loaded back as it was. */
public class SavedDataFormatTest
{
    /** The record the batch streams save. */
    private static byte[] save(BatchStreams streams) throws Exception
    {
        MemoryStream out = new MemoryStream();
        // The tests pass the same 1793 to each writer and reader, so a record is read back under
        // the number it was written with.
        StreamRecordWriter writer = new StreamRecordWriter(out, 1793);
        streams.write(writer);
        writer.close();
        return out.toByteArray();
    }

    @Test
    public void batchStreamsSavedLoadedAndSavedAgainGiveTheSameRecord() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // Only the report definition is given; the other three constructor arguments are null in
        // every test here.
        byte[] saved = save(new BatchStreams(null, document.getReportDefinition(), null, null));

        BatchStreams loaded = new BatchStreams(null, document.getReportDefinition(), null, null);
        // read is handed the same document whose definition built the streams.
        loaded.read(new StreamRecordReader(new ByteArrayInputStream(saved), 1793), document);
        // Equal bytes are the check: a field read with a different value, or skipped, would change
        // the rewritten record.
        assertArrayEquals(saved, save(loaded));
    }

    @Test
    public void aFormulaBatchEntryLoadedIsSavedAgain() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // The formula must exist before the record is built, because writeField below gets it by
        // looking up the name Amount.
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "12.5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        ReportDefinition definition = document.getReportDefinition();
        MemoryStream out = new MemoryStream();
        StreamRecordWriter writer = new StreamRecordWriter(out, 1793);
        // Record 110 opens at 1 and holds the ints 0 and 1; endRecord closes it before the data
        // that follows.
        writer.startRecord(110, 1793, 1);
        writer.writeInt(0);
        writer.writeInt(1);
        writer.endRecord();
        // Four groups of 0, 0, 0, 2048 come next, written after the record closed, then the
        // formula field, a 0 and an empty record 111.
        for (int i = 0; i < 4; i++)
        {
            writer.writeInt(0);
            writer.writeInt(0);
            writer.writeInt(0);
            writer.writeInt(2048);
        }
        definition.getFormatProperties().writeField(definition.getFormula("Amount"), writer);
        writer.writeInt(0);
        writer.startRecord(111, 1793, 0);
        writer.endRecord();
        writer.close();

        BatchStreams loaded = new BatchStreams(null, definition, null, null);
        loaded.read(new StreamRecordReader(out.toInputStream(), 1793), document);
        // The loaded entry must write identical bytes, so its layout has to match the hand-built
        // one exactly.
        assertArrayEquals(out.toByteArray(), save(loaded));
    }

    @Test
    public void savedDataHeaderReadsBackItsRecordLengths() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        SavedDataCache written = new SavedDataCache(document.getFormatProperties());
        written.ensureMinimums();
        // The formula and recurring lengths are set after ensureMinimums, and the read copy must
        // report the same values.
        written.setFormulaLength(300);
        written.setRecurringLength(300, 2);
        MemoryStream out = new MemoryStream();
        StreamRecordWriter writer = new StreamRecordWriter(out, 1794);
        writer.startRecord(97, 1794, 1);
        written.writeHeader(writer, document.getFormatProperties(), 7);
        writer.endRecord();
        writer.close();

        SavedDataCache read = new SavedDataCache(document.getFormatProperties());
        StreamRecordReader reader = new StreamRecordReader(out.toInputStream(), 1794);
        // readHeader gets the version field of what startRecord returns, and it must give back the
        // 7 that writeHeader got.
        assertEquals(7, read.readHeader(reader, reader.startRecord(97, 1794, 2).version));
        // Zero remaining shows that readHeader used every byte writeHeader put into record 97.
        assertEquals(0, reader.remaining());
        assertEquals(written.getFixedLength(), read.getFixedLength());
        assertEquals(written.getFormulaLength(), read.getFormulaLength());
        assertEquals(written.getRecurringLength(), read.getRecurringLength());
    }
}
