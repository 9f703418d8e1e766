/*
 * Drives GroupEditor with requests shaped like the client's and checks the engine's report
 * definition afterwards. The first test adds a group on a formula field through a property bag,
 * then checks it in memory and again after saving and reloading the file. It then removes the
 * group by index. The second test builds two nested groups with a percentage summary in the inner
 * footer and moves a group. It then checks that the summary is replaced by one whose percentage
 * base follows the new nesting. The helpers find the first summary field in the group footers,
 * build a named area with one section, and check the Region group.
 */
package com.torvevia.reports.sdk.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.InsertGroupCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryFieldCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupOptions;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.GroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The add-group request the client sends, applied to a new report, saved, read back and undone. */
public class GroupEditorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addedGroupIsInTheDocumentAndItsFile() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // The Region formula must exist first, because the request's condition field is only a
        // FormulaField carrying that name.
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Region", "\"North\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        ReportDefinition definition = document.getReportDefinition();
        // Starting from zero pairs makes the later count of one show that the request added
        // exactly one group.
        assertEquals(0, definition.getGroupAreaPairCount());

        // the bag ReportDefController.addGroup builds: group, header/footer area pair, index
        FormulaField field = new FormulaField();
        field.setName("Region");
        Group group = new Group();
        group.setConditionField(field);
        group.setOptions(new GroupOptions());
        Areas pair = new Areas();
        // The header is added before the footer; both names, GroupHeader1 and GroupFooter1, are
        // checked again after save and reload.
        pair.add(area("GroupHeader1", AreaSectionKind.groupHeader));
        pair.add(area("GroupFooter1", AreaSectionKind.groupFooter));
        PropertyBag bag = new PropertyBag();
        bag.put("AreaPair", pair);
        // GroupIndex -1 is sent as in the client's bag; the new group then is the only pair, at
        // index 0.
        bag.put("GroupIndex", new Integer(-1));
        bag.put("Group", group);
        GenericRequest request = new GenericRequest();
        request.setID(RequestID.addGroupRequest);
        request.setObject(bag);

        // createGroup is called with null as its second argument and is expected to return 0.
        assertEquals(0, GroupEditor.create(document).createGroup(request, null));
        assertGroupOnRegion(definition);

        String path = folder.newFile("grouped.rpt").getPath();
        // saveToFile reports success as a boolean; the reload is read-only and uses a fresh data
        // source manager.
        assertTrue(document.saveToFile(path));
        ReportDocument loaded = ReportDocument.loadReport(path, OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        assertGroupOnRegion(loaded.getReportDefinition());

        // Removes by GroupIndex 0, the only pair. Unlike the add request, this one has no ID set,
        // and removeGroup is called directly.
        PropertyBag remove = new PropertyBag();
        remove.put("GroupIndex", new Integer(0));
        GenericRequest removeRequest = new GenericRequest();
        removeRequest.setObject(remove);
        GroupEditor.create(document).removeGroup(removeRequest, null);
        // Checked only on the live definition; the file saved earlier still holds the group.
        assertEquals(0, definition.getGroupAreaPairCount());
    }

    @Test
    public void movedGroupEditsThePercentageSummary() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // Name and formula text alternate, read two at a time: Region "North", Customer "Alice",
        // Amount 1.
        String[] formulas = { "Region", "\"North\"", "Customer", "\"Alice\"", "Amount", "1" };
        for (int i = 0; i < formulas.length; i += 2)
            document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, formulas[i], formulas[i + 1],
                    FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        ReportDefinition definition = document.getReportDefinition();
        FieldManagerBase fields = definition.getFieldManager();
        // Inserted in this order, Region ends as pair 0, the outer group, and Customer as pair 1,
        // the inner one, as the summary formula below shows.
        document.executeCommand(InsertGroupCommand.create(document, fields.getFormulaFieldByName("Region"), -1, 0, FieldKind.ASCENDING, false, false, false));
        document.executeCommand(InsertGroupCommand.create(document, fields.getFormulaFieldByName("Customer"), -1, 0, FieldKind.ASCENDING, false, false, false));
        // the inner group's footer shows the amount as a percentage of the outer group's (group
        // level 1: 0 is the report, n the n-th group)
        ColorScheme font = definition.getFontManager().createFont("Arial", ColorScheme.FontFamily.DEFAULT, ColorScheme.FontPitch.DEFAULT,
                200, false, false, false, 400);
        // The summary goes into section 0 of pair 1's footer, the Customer group, with the font
        // just created.
        document.executeCommand(InsertSummaryFieldCommand.create(document, definition.getGroupAreaPair(1).getFooterArea().getSection(0),
                fields.getFormulaFieldByName("Amount"), SummaryOperation.SUM, null, 0, 1, true, false, font, "AmountPercent"));
        // Before the move, the formula names the summed field, then the inner group, then the
        // outer group.
        SummaryField before = percentSummary(definition);
        assertEquals("PercentOfSum ({@Amount}, {@Customer}, {@Region})", before.getFormulaForm());
        assertEquals(SummaryField.OrderType.ASCENDING, before.getOrderType());

        // the move edits the summary (its percentage group moves), keeping its order
        PropertyBag move = new PropertyBag();
        // From 0 To 1 moves the Region group inward, so Customer becomes the outer group.
        move.put("From", new Integer(0));
        move.put("To", new Integer(1));
        GenericRequest request = new GenericRequest();
        request.setObject(move);
        GroupEditor.create(document).moveGroup(request, null);
        // The summary is a different object after the move, so percentSummary is called again
        // rather than reusing the earlier reference.
        assertNotSame(before, percentSummary(definition));
        assertEquals(SummaryField.OrderType.ASCENDING, percentSummary(definition).getOrderType());
        // the customer group is now the outer one: its summary is a percentage of the report total
        assertEquals("PercentOfSum ({@Amount}, {@Customer})", percentSummary(definition).getFormulaForm());
    }

    /**
     * Walks the group pairs in order and looks only at section 0 of each footer. It returns the
     * first FieldObject whose definition is a SummaryField, or null when there are no pairs or no
     * such object.
     */
    private static SummaryField percentSummary(ReportDefinition definition)
    {
        for (int p = 0; p < definition.getGroupAreaPairCount(); p++)
        {
            ReportSection section = definition.getGroupAreaPair(p).getFooterArea().getSection(0);
            for (int i = 0; i < section.getObjectCount(); i++)
                if (section.getObject(i) instanceof FieldObject && ((FieldObject) section.getObject(i)).getFieldDefinition() instanceof SummaryField)
                    return (SummaryField) ((FieldObject) section.getObject(i)).getFieldDefinition();
        }
        return null;
    }

    /**
     * Builds a client-side area with a GroupAreaFormat and one section of the same kind, 300 high.
     * The section is named after the area plus "Section1", so "GroupHeader1" gives
     * "GroupHeader1Section1".
     */
    private static Area area(String name, AreaSectionKind kind)
    {
        Area area = new Area();
        area.setName(name);
        area.setKind(kind);
        area.setFormat(new GroupAreaFormat());
        Section section = new Section();
        section.setName(name + "Section1");
        section.setKind(kind);
        section.setHeight(300);
        area.getSections().add(section);
        return area;
    }

    /**
     * Used on the live and on the reloaded definition, so each value checked here must survive a
     * save and load. Only the header section is checked in detail.
     */
    private static void assertGroupOnRegion(ReportDefinition definition)
    {
        assertEquals(1, definition.getGroupAreaPairCount());
        SectionLayout.GroupAreaPair pair = definition.getGroupAreaPair(0);
        assertEquals("{@Region}", pair.getGroupOptions().getConditionField().getFormulaForm());
        assertEquals("GroupHeader1", pair.getHeaderArea().getName());
        assertEquals("GroupFooter1", pair.getFooterArea().getName());
        assertEquals(1, pair.getHeaderArea().getSectionCount());
        assertEquals("GroupHeader1Section1", pair.getHeaderArea().getSection(0).getName());
        assertEquals(300, pair.getHeaderArea().getSection(0).getHeight());
    }
}
