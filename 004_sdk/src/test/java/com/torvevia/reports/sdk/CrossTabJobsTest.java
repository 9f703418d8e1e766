/*
 * Builds a cross-tab through the client, with rows grouped by region, columns by customer, and the
 * summed amount in the cells. It is added at 0, 0 in the report header. The report is then saved
 * and reopened, and the row group is checked on the copy. The test then moves the cross-tab by
 * replacing it with a changed clone through modify. After a second save and reopen it checks the
 * column group and the new position. Each reopen replaces the document variable, so the later
 * steps always work on the latest saved copy.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A cross-tab on the fixture table's database fields, added, moved and kept through the client. */
public class CrossTabJobsTest
{
    @Test
    public void crossTabOnDatabaseFieldsIsAddedMovedAndKept() throws Exception
    {
        // The folder comes from createTempDirectory rather than a TemporaryFolder rule, so the
        // test does not remove it.
        File folder = Files.createTempDirectory("reports").toFile();
        ReportClientDocument document = new ReportClientDocument();
        document.open(ReportDataFixture.makeReport(folder), 0);
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.setName("AmountGrid");
        crossTab.setLeft(0);
        crossTab.setTop(0);
        crossTab.setWidth(4000);
        crossTab.setHeight(1200);
        // The condition helper gives the row and column groups the same shape, each an ascending
        // sort on its own group field.
        crossTab.getCrossTabDefinition().getRowGroups().add(condition(document, "region"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(condition(document, "customer"));
        SummaryField sum = new SummaryField();
        sum.setOperation(SummaryOperation.sum);
        sum.setSummarizedField(document.getDataDefController().findFieldByFormulaForm("{orders.amount}"));
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(sum);
        crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
        document.getReportDefController().getReportObjectController().add(crossTab, reportHeader(document), -1);

        // After this the test sees only what the save kept, and each later step works on the
        // reopened document.
        document = ReportDataFixture.reopenAs(document, folder, "added");
        // The first cross-tab found by kind is the one added above.
        ICrossTabObject grid = (ICrossTabObject) document.getReportDefController().getReportObjectController()
                .getReportObjectsByKind(ReportObjectKind.crosstab).get(0);
        assertEquals("{orders.region}", grid.getCrossTabDefinition().getRowGroups().getGridCondition(0).getGroup().getConditionField().getFormulaForm());
        // moved as a changed copy, which after the reopen carries the cross-tab's group labels
        CrossTabObject moved = (CrossTabObject) ((IClone) grid).clone(true);
        // Only top and left change on the clone. modify then swaps the reopened cross-tab for the
        // clone, and every other property stays as the copy had it.
        moved.setTop(300);
        moved.setLeft(1500);
        document.getReportDefController().getReportObjectController().modify(grid, moved);

        document = ReportDataFixture.reopenAs(document, folder, "moved");
        try
        {
            grid = (ICrossTabObject) document.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.crosstab).get(0);
            // The column group and the new position, 300 and 1500, must both survive the second
            // save.
            assertEquals("{orders.customer}", grid.getCrossTabDefinition().getColumnGroups().getGridCondition(0).getGroup().getConditionField().getFormulaForm());
            assertEquals(300, grid.getTop());
            assertEquals(1500, grid.getLeft());
        }
        finally
        {
            document.close();
        }
    }

    /**
     * The first section of the first area, where the cross-tab is added.
     */
    private static ISection reportHeader(ReportClientDocument document) throws Exception
    {
        return (ISection) ((IArea) document.getReportDefController().getReportDefinition().getAreas().get(0)).getSections().get(0);
    }

    /**
     * Builds a grid condition on one database column, for example "customer" giving
     * {orders.customer}. The same field serves as the group condition and as its ascending sort
     * field.
     */
    private static GridCondition condition(ReportClientDocument document, String column) throws Exception
    {
        Group group = new Group();
        group.setConditionField(document.getDataDefController().findFieldByFormulaForm("{orders." + column + "}"));
        Sort sort = new Sort();
        sort.setSortField(group.getConditionField());
        sort.setDirection(SortDirection.ascendingOrder);
        GridCondition condition = new GridCondition();
        condition.setGroup(group);
        condition.setSort(sort);
        return condition;
    }
}
