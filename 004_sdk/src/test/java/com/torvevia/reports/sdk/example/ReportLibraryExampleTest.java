/*
 * Runs ReportLibraryExample into a temporary folder while capturing what it prints. It then checks
 * the client document it returns: its name, the engine-made text followed by the client-added
 * Note, the Region parameter, the saved second.rpt file and the printed formula check line.
 */
package com.torvevia.reports.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The example's path: a report made by the engine, changed through the client, saved under a new name and opened again. */
public class ReportLibraryExampleTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedCopyHoldsWhatTheClientAdded() throws Exception
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed is in the buffer when it is read at the end.
        ReportClientDocument copy = new ReportLibraryExample(new PrintStream(printed, true)).run(folder.getRoot());
        try
        {
            // The display name has no extension, while the file on disk is second.rpt.
            assertEquals("second", copy.displayName());
            ISection header = (ISection) ((IArea) copy.getReportDefController().getReportDefinition().getAreas().get(0)).getSections().get(0);
            assertEquals(2, header.getReportObjects().size());
            assertEquals("Made by the engine", ((ITextObject) header.getReportObjects().get(0)).getText());
            ITextObject note = (ITextObject) header.getReportObjects().get(1);
            assertEquals("Note", note.getName());
            assertEquals("Added through the client", note.getText());
            assertEquals(1, copy.getDataDefController().getDataDefinition().getParameterFields().size());
            assertEquals("Region", ((IParameterField) copy.getDataDefController().getDataDefinition().getParameterFields().get(0)).getName());
            assertTrue(new File(folder.getRoot(), "second.rpt").isFile());
            // The printed line must contain this exact text, including its quotes and its count of
            // errors.
            assertTrue(printed.toString().contains("Formula {?Region} = \"North\": 0 error(s)"));
        }
        finally
        {
            // run returns an open document, so it is closed here even when an assertion fails.
            copy.close();
        }
    }
}
