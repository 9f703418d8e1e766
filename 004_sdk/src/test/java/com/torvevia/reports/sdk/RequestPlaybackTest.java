/*
 * Records the requests one client document sends while a text object is added to a blank report,
 * then plays that log into a second client document opened on the same file. It checks that the
 * text and its blue colour arrive. Recording is switched by a static field of ClientSDKOptions,
 * which is shared by everything in the process. The test therefore sets it only around the
 * recording document, and the @After method clears it again. Results are read after
 * ReportDataFixture.reopenAs has passed the played document through under the name "played".
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

import com.dranetor.proxy.remoteagent.ClientSDKOptions;
import com.dranetor.proxy.remoteagent.RequestRecordingOptions;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.TextObject;

import java.awt.Color;
import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Requests recorded from one client document and played back to another. */
public class RequestPlaybackTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopRecording()
    {
        // Runs even when the test fails partway, when the reset inside the test is skipped, so
        // later tests never inherit recording.
        ClientSDKOptions.m_RequestRecordingOptions = null;
    }

    @Test
    public void recordedTextObjectPlaysBackToAnotherDocument() throws Exception
    {
        // Both client documents open this one saved blank report, so they start from the same
        // state and differ only by the played-back requests.
        String path = new File(folder.getRoot(), "blank.rpt").getPath();
        ReportDocument.create(DataSourceManagerFactory.create(), Locale.US).saveToFile(path);
        File logs = folder.newFolder("logs");
        // The options are set before the recorded document is created or opened, and they point
        // the output at the logs folder.
        ClientSDKOptions.m_RequestRecordingOptions = new RequestRecordingOptions();
        ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests = true;
        ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir = logs.getPath();
        ReportClientDocument recorded = new ReportClientDocument();
        recorded.open(path, 0);
        TextObject text = new TextObject();
        text.setName("Note");
        text.setText("Played back");
        // The same string also goes into one paragraph element, so the object carries its content
        // both as plain text and as paragraphs.
        ParagraphTextElement element = new ParagraphTextElement();
        element.setText(text.getText());
        Paragraph paragraph = new Paragraph();
        paragraph.getParagraphElements().addElement(element);
        text.getParagraphs().add(paragraph);
        // Blue is set on the object, its paragraph and its element; the check later reads only the
        // object's font colour.
        for (IFontColor each : new IFontColor[] { text.getFontColor(), paragraph.getFontColor(), element.getFontColor() })
            each.setColor(Color.BLUE);
        text.setWidth(3000);
        text.setHeight(300);
        // The object goes into the first section of the first area as returned by header, with
        // position -1.
        recorded.getReportDefController().getReportObjectController().add(text, header(recorded), -1);
        // Clearing the options before the second document exists keeps it from writing logs of its
        // own beside the recorded one that listFiles()[0] picks.
        recorded.close();
        ClientSDKOptions.m_RequestRecordingOptions = null;

        ReportClientDocument played = new ReportClientDocument();
        played.open(path, 0);
        // the in-process server keeps a client document's engine document under no ID
        played.playBackRequests(logs.listFiles()[0].getPath(), null);
        played = ReportDataFixture.reopenAs(played, folder.getRoot(), "played");
        try
        {
            // The blank report had no objects, so the played-back note is expected at index 0 of
            // the header section.
            ITextObject note = (ITextObject) header(played).getReportObjects().get(0);
            assertEquals("Played back", note.getText());
            assertEquals(Color.BLUE, note.getFontColor().getColor());
        }
        finally
        {
            // Closed in finally so the document is released even when an assertion fails.
            played.close();
        }
    }

    /**
     * Takes the first area of the report definition and returns its first section; the casts
     * assume the lists hold IArea and ISection.
     */
    private static ISection header(ReportClientDocument document) throws Exception
    {
        return (ISection) ((IArea) document.getReportDefController().getReportDefinition().getAreas().get(0)).getSections().get(0);
    }
}
