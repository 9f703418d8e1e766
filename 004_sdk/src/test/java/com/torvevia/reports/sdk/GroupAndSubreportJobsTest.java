package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

import com.dranetor.sdk.occa.report.application.GroupController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Groups and result fields of the fixture's report changed through the client's public
 * controllers, saved and opened again (the subreport jobs are in ReportObjectKindsTest).
 */
public class GroupAndSubreportJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReportClientDocument document;

    @Before
    public void open() throws Exception
    {
        document = new ReportClientDocument();
        document.open(ReportDataFixture.makeReport(folder.getRoot()), 0);
    }

    @After
    public void close() throws Exception
    {
        if (document != null)
            document.close();
    }

    @Test
    public void groupsAddedModifiedMovedAndRemoved() throws Exception
    {
        // the report groups on region; customer and id come after it, each header showing its group's name
        groups().add(-1, group("customer"));
        groups().add(-1, group("id"));
        groups().move(2, 0);
        groups().modify(groupAt(0), group("amount"));
        reopen();
        assertGroups("amount", "region", "customer");
        for (int i = 0; i < 3; i += 2)
            assertEquals("GroupName ({orders." + fieldOf(i) + "})", ((IFieldObject) section(2 + i).getReportObjects().get(0)).getDataSourceName());

        groups().remove(groupAt(1));
        reopen();
        assertGroups("amount", "customer");

        // a group the client added goes with its header, which shows the group's name, and its footer; the
        // copy opens, as region's sum went with region's footer instead of passing to another group
        int areas = document.getReportDefController().getReportDefinition().getAreas().size();
        groups().remove(groupAt(1));
        assertGroups("amount");
        assertEquals(areas - 2, document.getReportDefController().getReportDefinition().getAreas().size());
        reopen();
        assertGroups("amount");
        assertEquals(areas - 2, document.getReportDefController().getReportDefinition().getAreas().size());
    }

    @Test
    public void fieldObjectAndResultFieldRemoved() throws Exception
    {
        // the details show id, region, customer and amount; customer's object and amount's result field go
        for (Object each : section(3).getReportObjects().toArray())
            if ("{orders.customer}".equals(((IFieldObject) each).getDataSourceName()))
                document.getReportDefController().getReportObjectController().remove((IReportObject) each);
        document.getDataDefController().getResultFieldController().remove(document.getDataDefController().findFieldByFormulaForm("{orders.amount}"));
        reopen();
        String shown = "";
        for (Object each : section(3).getReportObjects())
            shown += ((IFieldObject) each).getDataSourceName() + ";";
        assertEquals("{orders.id};{orders.region};", shown);
        String results = "";
        Fields fields = document.getDataDefController().getDataDefinition().getResultFields();
        for (int i = 0; i < fields.size(); i++)
            results += fields.getField(i).getFormulaForm() + ";";
        assertEquals("{orders.id};{orders.region};Sum ({orders.amount});", results);
    }

    private GroupController groups() throws Exception
    {
        return document.getDataDefController().getGroupController();
    }

    private Group group(String field) throws Exception
    {
        Group group = new Group();
        group.setConditionField(document.getDataDefController().findFieldByFormulaForm("{orders." + field + "}"));
        return group;
    }

    private IGroup groupAt(int index) throws Exception
    {
        return document.getDataDefController().getDataDefinition().getGroups().getGroup(index);
    }

    private String fieldOf(int index) throws Exception
    {
        return groupAt(index).getConditionField().getName();
    }

    private void assertGroups(String... fields) throws Exception
    {
        Groups groups = document.getDataDefController().getDataDefinition().getGroups();
        assertEquals(fields.length, groups.size());
        for (int i = 0; i < fields.length; i++)
            assertEquals(fields[i], fieldOf(i));
    }

    /** The first section of the area: report header, page header, the group headers, details, ... */
    private ISection section(int area) throws Exception
    {
        return (ISection) ((IArea) document.getReportDefController().getReportDefinition().getAreas().get(area)).getSections().get(0);
    }

    private void reopen() throws Exception
    {
        ReportClientDocument saved = document;
        document = null;
        document = ReportDataFixture.reopenAs(saved, folder.getRoot(), "copy");
    }
}
