/*
 * Before each test, a chart is built through the client, saved and reopened, and the reopened
 * copy's report source is kept. Both tests ask that source for pages through one View object. View
 * answers the page and drill-down requests from its mutable x, y and node fields, and each test
 * sets those fields before calling the source. The first test checks the rendered image size and
 * the text of the page and of the PDF. The second drills into one bar and then outside the chart.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A chart of the sum of amount per region, 4000 x 2000 twips at the top of the report header,
 * added through the client, saved and opened again: viewed, exported and drilled into.
 */
public class ChartViewingTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReportClientDocument document;
    private IReportSource source;
    /**
     * A single View serves both as page context and as drill context, so a node set by drillGraph
     * narrows the pages asked for after it.
     */
    private final View view = new View();

    @Before
    public void addChart() throws Exception
    {
        document = new ReportClientDocument();
        document.open(ReportDataFixture.makeReport(folder.getRoot()), 0);
        ChartObject chart = new ChartObject();
        chart.setName("AmountByRegion");
        chart.setWidth(4000);
        chart.setHeight(2000);
        chart.setChartReportArea(AreaSectionKind.reportHeader);
        chart.getChartDefinition().setChartType(ChartType.detail);
        // A detail chart with one bar per change of the region group, summing amount within each
        // group.
        chart.getChartDefinition().setGroupType(ChartGroupType.onChangeOfGroup);
        GridCondition region = new GridCondition();
        region.setGroup(new Group());
        region.getGroup().setConditionField(document.getDataDefController().findFieldByFormulaForm("{orders.region}"));
        region.setSort(new Sort());
        // The sort uses the group's own condition field, so the bars come out in ascending region
        // order.
        region.getSort().setSortField(region.getGroup().getConditionField());
        region.getSort().setDirection(SortDirection.ascendingOrder);
        chart.getChartDefinition().getGroups().add(region);
        SummaryField sum = new SummaryField();
        sum.setOperation(SummaryOperation.sum);
        sum.setSummarizedField(document.getDataDefController().findFieldByFormulaForm("{orders.amount}"));
        chart.getChartDefinition().getDataFields().add(sum);
        document.getReportDefController().addChartObject(chart);
        // The chart is tested on the saved and reopened copy, so the assertions cover what
        // survived the save.
        document = ReportDataFixture.reopenAs(document, folder.getRoot(), "chart");
        source = document.getReportSource();
    }

    @After
    public void close() throws Exception
    {
        document.close();
    }

    @Test
    public void pageAndPdfComeOutWithTheChartInItsBox() throws Exception
    {
        byte[] page = ReportDataFixture.bytes(source.getPage(view));
        // the page's one image is the chart, drawn at 192 dpi over its 4000 x 2000 twips
        int png = new String(page, "ISO-8859-1").indexOf("\u0089PNG");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(page, png, page.length - png));
        // Integer division gives the expected pixels: 4000 * 192 / 1440 = 533 wide and 2000 * 192
        // / 1440 = 266 high.
        assertArrayEquals(new int[] { 4000 * 192 / 1440, 2000 * 192 / 1440 }, new int[] { image.getWidth(), image.getHeight() });
        assertTrue(ReportDataFixture.pageText(new ByteArrayInputStream(page)).contains("Alice"));

        PdfReader pdf = new PdfReader(ReportDataFixture.bytes(document.getPrintOutputController().export(ReportExportFormat.PDF)));
        // The chart and the rows must fit on a single PDF page that still holds the row text.
        assertEquals(1, pdf.getNumberOfPages());
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Alice"));
    }

    @Test
    public void drillOnABarShowsItsGroupsRowsOnly() throws Exception
    {
        // the three regions' bars share the chart's width: South's is the middle third
        view.x = 2000;
        view.y = 1000;
        // The point x 2000, y 1000 is the centre of the 4000 by 2000 chart, inside the middle
        // third from 1333 to 2666. The node returned is stored in view, so the next getPage is
        // limited to that group.
        view.node = source.drillGraph(view);
        // Group path [1] is the second of the three groups in ascending region order, South.
        assertArrayEquals(new int[] { 1 }, view.node.getGroupPath().toIntArray());
        String drilled = ReportDataFixture.pageText(source.getPage(view));
        // The drilled page must hold South's rows, Carol and Dave, and none from other regions,
        // such as Alice or Erin.
        assertTrue(drilled, drilled.contains("Carol") && drilled.contains("Dave"));
        assertFalse(drilled, drilled.contains("Alice") || drilled.contains("Erin"));

        // The node is cleared so this drill is not limited to South. x 5000 lies past the chart's
        // width of 4000, so no bar is hit and drillGraph returns null.
        view.node = null;
        view.x = 5000;
        assertNull(source.drillGraph(view));
    }

    /** The page, or the point on it, a viewer asks about. */
    private static class View implements IPageRequestContext, IDrillDownRequestContext
    {
        /**
         * Set by the tests between calls and read back through the getters below.
         */
        ITotallerNodeID node;
        int x;
        int y;

        /**
         * Every request is for page 1, with no report state, no subreport context and client
         * capability 0.
         */
        public int getClientCapability() { return 0; }
        public int getPageNumber() { return 1; }
        public IReportStateInfo getReportStateInfo() { return null; }
        public ITotallerNodeID getTotallerNodeID() { return node; }
        public ISubreportRequestContext getSubreportRequestContext() { return null; }
        public int getXPosition() { return x; }
        public int getYPosition() { return y; }
    }
}
