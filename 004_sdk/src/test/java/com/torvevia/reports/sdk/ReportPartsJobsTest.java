package com.torvevia.reports.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryFieldCommand;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartID;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;

import java.awt.Color;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report parts through the report source, as a viewer of parts asks for them. */
public class ReportPartsJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void partsOfTheReportHeader() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(0), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Made by the engine", AlignmentType.LEFT, "Title"));
        String path = folder.newFile("parts.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            IReportSource source = document.getReportSource();
            Parts parts = new Parts();
            String whole = ReportDataFixture.pageText(source.getReportParts(parts));
            assertTrue(whole, whole.contains("Made by the engine"));

            // the part of the report header's text object, in the whole report's data context
            parts.ids = new ReportPartIDs();
            parts.ids.add(part("Title", ""));
            String title = ReportDataFixture.pageText(source.getReportParts(parts));
            assertTrue(title, title.contains("Made by the engine"));
            // a click on the part drills into nothing: it holds no subreport or group
            assertNull(source.drillReportPart(parts));

            // a group the report does not have cannot be reached
            parts.ids = new ReportPartIDs();
            parts.ids.add(part("Title", "North"));
            try
            {
                source.getReportParts(parts);
                fail("reached a group the report does not have");
            }
            catch (ReportSDKException expected)
            {
            }
        }
        finally
        {
            document.close();
        }
    }

    @Test
    public void partsOfAGroup() throws Exception
    {
        // the fixture's report with the region in the group header, as the object RegionName
        ReportDocument report = new FileReportLoader().loadReport(ReportDataFixture.makeReport(folder.getRoot()), Locale.US, 0);
        ReportDefinition definition = report.getReportDefinition();
        ColorScheme font = definition.getFontManager().createFont("Arial", ColorScheme.FontFamily.DEFAULT, ColorScheme.FontPitch.DEFAULT,
                200, false, false, false, 400);
        report.executeCommand(InsertFieldObjectCommand.createFieldNamed(report, definition.getFieldManager().addDatabaseFieldByName("orders.region"),
                font, definition.getArea(2), new SizeChangeEvent(0, 0, 1800, 250), false, Color.BLACK, "RegionName"));
        // and the grand total in the report footer (which stands on the root path, as the report header)
        report.executeCommand(InsertSummaryFieldCommand.create(report, definition.getArea(5), definition.getFieldManager().addDatabaseFieldByName("orders.amount"),
                SummaryOperation.SUM, null, 0, -1, false, false, font, "GrandTotal"));
        String path = folder.newFile("groups.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            // the group header's and the group footer's parts in the data context of the group South
            IReportSource source = document.getReportSource();
            Parts parts = new Parts();
            parts.ids = new ReportPartIDs();
            parts.ids.add(part("RegionName", "South"));
            String header = ReportDataFixture.pageText(source.getReportParts(parts));
            assertTrue(header, header.contains("South") && !header.contains("North"));
            parts.ids = new ReportPartIDs();
            parts.ids.add(part("AmountSum", "South"));
            String footer = ReportDataFixture.pageText(source.getReportParts(parts));
            assertTrue(footer, footer.contains("215.25") && !footer.contains("200.50"));
            parts.ids = new ReportPartIDs();
            parts.ids.add(part("GrandTotal", ""));
            String total = ReportDataFixture.pageText(source.getReportParts(parts));
            double sum = 0;
            for (Object[] row : ReportDataFixture.ROWS)
                sum += (Double) row[3];
            assertTrue(total, total.contains(String.format(Locale.US, "%.2f", sum)));
            // a field drills into nothing (only a chart gives a drill-down)
            assertNull(source.drillReportPart(parts));

            // navigation finds the page and section of the sum of West
            final ReportPartID west = part("AmountSum", "West");
            assertNotNull(source.navigateToReportPart(new IReportPartNavigationRequestContext() {
                public IReportPartID getReportPart() { return west; }
                public IReportStateInfo getReportStateInfo() { return null; }
            }));
        }
        finally
        {
            document.close();
        }
    }

    private static ReportPartID part(String name, String dataContext)
    {
        ReportPartID id = new ReportPartID();
        id.setName(name);
        id.setDataContext(dataContext);
        return id;
    }

    /** What a viewer of report parts fills in: the parts (all of the report when none), no bookmark. */
    private static class Parts implements IDrillReportPartRequestContext
    {
        ReportPartIDs ids;

        public String getBookmark() { return ""; }
        public int getClientCapability() { return 0; }
        public boolean getIsSearchForward() { return true; }
        public int getPageNumber() { return 1; }
        public int getPageSize() { return 10; }
        public ReportPartIDs getReportPartIDs() { return ids; }
        public IReportStateInfo getReportStateInfo() { return null; }
        public int getXOffset() { return 100; }
        public int getYOffset() { return 100; }
    }
}
