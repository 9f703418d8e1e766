/*
 * Sends server requests straight to a JRCCommunicationAdapter instead of going through the client
 * document. The open helper saves a small engine report with a formula and a text object, then
 * fetches it by path. Each test then sends more requests by numeric id against that document and
 * checks the returned object or result code. open must run first in every test, because the later
 * requests act on the document that the fetch opened.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The request kinds served from the engine's own members: formula texts, text rendering, capabilities, subreport removal. */
public class RemainingRequestsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test method, so each test gets its own adapter and no
     * opened document carries over between tests.
     */
    private final JRCCommunicationAdapter adapter = new JRCCommunicationAdapter();

    private ResultInfo send(int id, IXMLSerializable obj) throws Exception
    {
        // Every request names the same document, doc, in standard mode; the remaining constructor
        // arguments stay at 0 or null.
        return adapter.request(new ServerRequest(id, 0, obj, "doc", null, RequestMode.standard, null));
    }

    /** Opens a report with a formula and a text object in its report header. */
    private void open() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // The formula text 1 + 2 is what the later request must return under the key {@Amount}.
        report.executeCommand(NewFormulaCommand.createNewFormulaCommand(report, "Amount", "1 + 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(0), null,
                new SizeChangeEvent(0, 0, 2000, 300), "Rendered", AlignmentType.LEFT, "Heading"));
        String path = new File(folder.getRoot(), "remaining.rpt").getPath();
        report.saveToFile(path);
        PropertyBag uid = new PropertyBag();
        uid.putStringValue("path", path);
        FetchDataDocumentRequest fetch = new FetchDataDocumentRequest();
        fetch.setDocumentUID(uid);
        // The fetch must report result code 0 before any of the other requests are sent.
        assertEquals(0, send(145, fetch).getResultCode());
    }

    @Test
    public void formulaTextsTextBaselineAndCapabilitiesComeFromTheEngine() throws Exception
    {
        open();
        PropertyBag texts = (PropertyBag) send(203, null).getResultObj();
        assertEquals("1 + 2", texts.get("{@Amount}"));

        TextObject text = new TextObject();
        // Only the name is set, matching the Heading text object that open inserted into the
        // report header.
        text.setName("Heading");
        PropertyBag render = new PropertyBag();
        render.put("TextObject", text);
        // A Graphics2D from a real 200 by 50 image is supplied to measure with; the result must
        // give a positive FirstBaseLine.
        render.put("Graphics2DObject", new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB).createGraphics());
        PropertyBag baseline = (PropertyBag) send(325, render).getResultObj();
        assertTrue(baseline.getIntValue("FirstBaseLine") > 0);

        // The request takes an empty bag, and the test only needs at least one export format
        // listed.
        PropertyBag capabilities = (PropertyBag) send(309, new PropertyBag()).getResultObj();
        assertTrue(((PropertyBag) capabilities.get("ExportFormats")).size() > 0);
    }

    @Test
    public void subreportToRemoveMustBeAnOpenSubdocument() throws Exception
    {
        open();
        Strings names = new Strings();
        names.add("Missing");
        // The report has no subreport named Missing, so this request must fail with exactly this
        // result code rather than 0.
        assertEquals(-2147213275, send(323, names).getResultCode());
    }
}
