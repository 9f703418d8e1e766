package com.torvevia.reports.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.InsertGroupCommand;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.PrintOutputController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.reportsource.DestinationPageInfo;
import com.dranetor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;
import com.dranetor.sdk.occa.report.reportsource.TotallerNodeID;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A report viewed through the client's report source, as a viewer asks for it. */
public class ReportViewingTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageCountAndTextComeFromTheFormattedReport() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = report.getReportDefinition();
        report.executeCommand(InsertTextCommand.createText(report, definition.getArea(0), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Made by the engine", AlignmentType.LEFT, "Title"));
        report.executeCommand(InsertTextCommand.createText(report, definition.getArea(2), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Without data the details print once", AlignmentType.LEFT, "Detail"));
        String path = folder.newFile("viewing.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        IReportSource source = document.getReportSource();
        View view = new View();
        view.page = 1;
        String page = ReportDataFixture.pageText(source.getPage(view));
        assertTrue(page, page.contains("Made by the engine") && page.contains("Without data the details print once"));
        assertEquals(1, source.getLastPageNumber(view));
        view.text = "engine";
        assertEquals(1, source.findText(view));
        document.close();
    }

    @Test
    public void rowsGroupedOnRegionAndTotalled() throws Exception
    {
        // details a quarter of a page high: the rows run over two pages
        ReportDocument report = ReportDataFixture.makeTallReport(folder.getRoot());
        String path = new File(folder.getRoot(), "tall.rpt").getPath();

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        IReportSource source = document.getReportSource();
        View view = new View();
        assertEquals(2, source.getLastPageNumber(view));
        byte[] first = ReportDataFixture.bytes(source.getPage(view));
        String page = ReportDataFixture.pageText(new ByteArrayInputStream(first));
        assertTrue(page, page.contains("Alice") && !page.contains("Erin"));
        // the page footer (the last section) lies at the bottom of the page; Dave's details, cut above it, go on
        // on page 2 (the tall text's rest, not the fields above the cut)
        List<int[]> sections = sections(first);
        int[] footer = sections.get(sections.size() - 1);
        int[] cut = sections.get(sections.size() - 2);
        TwipSize paper = report.getReportDefinition().getPageSize();
        PageMargins margins = report.getReportDefinition().getMargins();
        assertEquals(paper.cy - margins.getTop() - margins.getBottom(), footer[1] + footer[3]);
        assertEquals(footer[1], cut[1] + cut[3]);
        view.page = 2;
        byte[] secondBytes = ReportDataFixture.bytes(source.getPage(view));
        String second = ReportDataFixture.pageText(new ByteArrayInputStream(secondBytes));
        // Dave's details go on at the top of page 2 (below the page header) with the rest of the section
        // under the cut; the tall text's line, printed above the cut, is not printed again: only Erin's is
        List<int[]> continued = sections(secondBytes);
        assertEquals(4000 - cut[3], continued.get(1)[3]);
        assertTrue(second, second.contains("Order") && second.indexOf("Order") == second.lastIndexOf("Order") && !second.contains("Dave"));
        page += second;
        view.page = 1;
        for (Object[] row : ReportDataFixture.ROWS)
            assertTrue(page, page.contains((String) row[2]) && page.contains(String.format(Locale.US, "%.2f", row[3])));
        for (double total : ReportDataFixture.REGION_TOTALS)
            assertTrue(page, page.contains(String.format(Locale.US, "%.2f", total)));

        String tree = ReportDataFixture.pageText(source.getTotaller(view));
        for (String region : ReportDataFixture.REGIONS)
            assertTrue(tree, tree.contains(region));

        // the third group, West, starts on page 2; the second, South, drilled into shows its rows only
        view.group = new GroupPath();
        view.group.fromString("2");
        assertEquals(2, source.findGroup(view));
        view.group.fromString("1");
        TotallerNodeID south = new TotallerNodeID();
        south.setGroupPath(view.group);
        view.node = south;
        String drilled = ReportDataFixture.pageText(source.getPage(view));
        assertTrue(drilled, drilled.contains("Carol") && drilled.contains("Dave") && drilled.contains("215.25"));
        assertFalse(drilled, drilled.contains("Alice") || drilled.contains("Erin"));
        // a chart drill at a point of the drilled page where no chart lies finds nothing to drill into
        view.x = 100;
        view.y = 100;
        assertNull(source.drillGraph(view));
        document.close();
    }

    @Test
    public void reportHeaderStandsAbovePageHeaderOnPage1() throws Exception
    {
        // the fixture's report with a title in the report header and a text in the page header
        ReportDocument report = ReportDocument.loadReport(ReportDataFixture.makeReport(folder.getRoot()), OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        String[] texts = { "Orders by region", "Page top" };
        for (int i = 0; i < texts.length; i++)
            report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(i), null,
                    new SizeChangeEvent(0, 0, 3000, 300), texts[i], AlignmentType.LEFT, "Text" + i));
        String path = new File(folder.getRoot(), "title.rpt").getPath();
        report.saveToFile(path);
        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        PrintOutputController print = document.getPrintOutputController();
        // page 1 of the page view (its texts in UTF-16), of the PDF, the RTF and the editable RTF: the title, then the page header
        String[] outputs = { new String(ReportDataFixture.bytes(document.getReportSource().getPage(new View())), "ISO-8859-1"),
                new PdfTextExtractor(new PdfReader(ReportDataFixture.bytes(print.export(ReportExportFormat.PDF)))).getTextFromPage(1),
                new String(ReportDataFixture.bytes(print.export(ReportExportFormat.RTF)), "ISO-8859-1"),
                new String(ReportDataFixture.bytes(print.export(ReportExportFormat.editableRTF)), "ISO-8859-1") };
        for (int i = 0; i < outputs.length; i++)
        {
            String charset = i == 0 ? "UTF-16LE" : "ISO-8859-1";
            int title = outputs[i].indexOf(new String(texts[0].getBytes(charset), "ISO-8859-1"));
            assertTrue(outputs[i], title >= 0 && title < outputs[i].indexOf(new String(texts[1].getBytes(charset), "ISO-8859-1")));
        }
        document.close();
    }

    @Test
    public void innerGroupsCloseBeforeTheirOuterGroup() throws Exception
    {
        // the fixture's report grouped on region and, inside each region, on customer; a text in each group footer
        ReportDocument report = ReportDocument.loadReport(ReportDataFixture.makeReport(folder.getRoot()), OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = report.getReportDefinition();
        report.executeCommand(InsertGroupCommand.create(report, definition.getFieldManager().addDatabaseFieldByName("orders.customer"), -1, 0,
                FieldKind.ASCENDING, false, false, false));
        // areas: report header, page header, region header, customer header, details, customer footer, region footer, ...
        String[] texts = { "Customer end", "Region end" };
        for (int i = 0; i < texts.length; i++)
            report.executeCommand(InsertTextCommand.createText(report, definition.getArea(5 + i), null,
                    new SizeChangeEvent(0, 300, 3000, 600), texts[i], AlignmentType.LEFT, "End" + i));
        String path = new File(folder.getRoot(), "nested.rpt").getPath();
        report.saveToFile(path);
        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        String page = new String(ReportDataFixture.bytes(document.getReportSource().getPage(new View())), "ISO-8859-1");
        // North holds Alice and Bob: Alice's footer comes before Bob, the footer of North after Bob
        int alice = page.indexOf(utf16("Alice"));
        int bob = page.indexOf(utf16("Bob"));
        int customerEnd = page.indexOf(utf16(texts[0]), alice);
        assertTrue(page, alice >= 0 && customerEnd > alice && customerEnd < bob);
        assertTrue(page, page.indexOf(utf16(texts[1])) > bob);
        document.close();
    }

    /** The text as the page holds it (UTF-16, little end first), read as ISO-8859-1. */
    private static String utf16(String text) throws Exception
    {
        return new String(text.getBytes("UTF-16LE"), "ISO-8859-1");
    }

    @Test
    public void recordMapsToThePageItLandsOn() throws Exception
    {
        ReportDataFixture.makeTallReport(folder.getRoot());
        ReportClientDocument document = new ReportClientDocument();
        document.open(new File(folder.getRoot(), "tall.rpt").getPath(), 0);
        IAdvancedReportSource source = (IAdvancedReportSource) document.getReportSource();
        // in region order the 5th record is Erin's (group West), on page 2; the 3rd, Carol's, on page 1;
        // the 4th, Dave's, begins on page 1 and is cut at its end
        DestinationPageInfo erin = source.mapRecordToPage(null, 5, null, null);
        assertEquals(2, erin.getPageNumber());
        assertArrayEquals(new int[] { 2 }, erin.getGroupPath().toIntArray());
        assertEquals(1, source.mapRecordToPage(null, 3, null, null).getPageNumber());
        assertEquals(1, source.mapRecordToPage(null, 4, null, null).getPageNumber());
        document.close();
    }

    /**
     * The sections on the page, in page order: x, y, width, height (twips, inside the margins). The
     * objects are written last, as records (type, version, body length, body; little end first) that
     * run on to the page's end: from the first section record (46) from which they do.
     */
    private static List<int[]> sections(byte[] page)
    {
        for (int start = 0;; start++)
        {
            List<int[]> sections = new ArrayList<int[]>();
            ByteBuffer in = ByteBuffer.wrap(page).order(ByteOrder.LITTLE_ENDIAN);
            in.position(start);
            while (page[start] == 46 && page[start + 1] == 0 && in.remaining() >= 8)
            {
                int type = in.getShort();
                in.getShort();
                int length = in.getInt();
                if (length < 0 || length > in.remaining())
                    break;
                if (type == 46)
                    sections.add(new int[] { in.getInt(in.position()), in.getInt(in.position() + 4), in.getInt(in.position() + 8), in.getInt(in.position() + 12) });
                in.position(in.position() + length);
            }
            if (page[start] == 46 && in.remaining() == 0)
                return sections;
        }
    }

    /** What a viewer fills in for each of its requests. */
    private static class View implements IPageRequestContext, IFindTextRequestContext, IFindGroupRequestContext,
            ITotallerRequestContext, IDrillDownRequestContext
    {
        int page = 1;
        String text;
        GroupPath group;
        ITotallerNodeID node;
        int x;
        int y;

        public int getClientCapability() { return 0; }
        public int getPageNumber() { return page; }
        public IReportStateInfo getReportStateInfo() { return null; }
        public ITotallerNodeID getTotallerNodeID() { return node; }
        public ISubreportRequestContext getSubreportRequestContext() { return null; }
        public SearchMode getSearchDirection() { return SearchMode.forward; }
        public String getText() { return text; }
        public IGroupPath getGroupPath() { return group; }
        public ArrayList getMaxNodeCounts() { return null; }
        public int getNumberLevelsPastRoot() { return 1; }
        public IGroupPath getRootGroupPath() { return null; }
        public int getStartingChildNumber() { return 0; }
        public int getXPosition() { return x; }
        public int getYPosition() { return y; }
    }
}
