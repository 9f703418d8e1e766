/*
 * Converts engine reports into the client's IReportDocument with DocumentBuilder.create(document,
 * 0).toReportDocument and compares the result with the engine's definition. The first test checks
 * five areas, each with one section, in a fixed order of kinds. It also checks that their names
 * match, and it checks a text in the header and a box in detail. The second test adds a group on a
 * formula and checks the group in the data definition, the seven areas and how they are named.
 */
package com.torvevia.reports.sdk.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.InsertBoxObjectCommand;
import com.dranetor.reports.reportdefinition.InsertGroupCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;

import java.awt.Color;
import java.util.Locale;

import org.junit.Test;

/** New reports (a text and a box; a group) converted into the client's document model. */
public class DocumentBuilderTest
{
    @Test
    public void newReportShowsItsAreasSectionsAndObjects() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        // The text named Heading with "Converted" goes into area 0, the report header.
        document.executeCommand(InsertTextCommand.createText(document, definition.getArea(0), null,
                new SizeChangeEvent(0, 0, 2000, 300), "Converted", AlignmentType.LEFT, "Heading"));
        ReportSection detail = definition.getArea(2);
        // Detail is both the start and the end section of the box; its line colour is blue and its
        // fill yellow.
        document.executeCommand(InsertBoxObjectCommand.create(document, detail, new SizeChangeEvent(100, 20, 1000, 200), detail,
                new BorderDefaults(1000, 200), false, "Frame", null, 20, Color.blue, Color.yellow, false, false));

        Areas areas = DocumentBuilder.create(document, 0).toReportDocument().getReportDefinition().getAreas();
        // The expected order puts the report footer before the page footer.
        AreaSectionKind[] kinds = {AreaSectionKind.reportHeader, AreaSectionKind.pageHeader, AreaSectionKind.detail,
                AreaSectionKind.reportFooter, AreaSectionKind.pageFooter};
        assertEquals(kinds.length, areas.size());
        for (int i = 0; i < kinds.length; i++)
        {
            IArea area = areas.getArea(i);
            // getArea(i) gives the engine's section at i; its owner holds the area name that the
            // converted area i must carry.
            ReportSection section = definition.getArea(i);
            assertEquals(kinds[i], area.getKind());
            // The names must be non-empty, so the equality below cannot pass on two empty names.
            assertTrue(section.getOwner().getName().length() > 0);
            assertEquals(section.getOwner().getName(), area.getName());
            assertEquals(1, area.getSections().size());
            assertEquals(kinds[i], area.getSections().getSection(0).getKind());
            assertEquals(section.getName(), area.getSections().getSection(0).getName());
        }
        ISection header = areas.getArea(0).getSections().getSection(0);
        assertEquals(1, header.getReportObjects().size());
        ITextObject text = (ITextObject) header.getReportObjects().getReportObject(0);
        assertEquals("Heading", text.getName());
        // The text must name the converted header section as its own.
        assertEquals(header.getName(), text.getSectionName());
        assertEquals("Converted", text.getText());

        ISection details = areas.getArea(2).getSections().getSection(0);
        assertEquals(1, details.getReportObjects().size());
        IBoxObject box = (IBoxObject) details.getReportObjects().getReportObject(0);
        assertEquals("Frame", box.getName());
        // From SizeChangeEvent 100, 20, 1000, 200 the box reports left 100, right 1000 and bottom
        // 200. The third and fourth values therefore come back as edges, not as a width added to
        // left.
        assertEquals(details.getName(), box.getEndSectionName());
        assertEquals(100, box.getLeft());
        assertEquals(1000, box.getRight());
        assertEquals(200, box.getBottom());
        assertEquals(Color.blue, box.getLineColor());
        assertEquals(Color.yellow, box.getFillColor());
    }

    @Test
    public void groupAreasAreNamedAfterTheirSections() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, "Amount", "1",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        // The Amount formula must exist before the group can use it as its condition field.
        document.executeCommand(InsertGroupCommand.create(document, definition.findFormulaField("Amount"), -1, 0,
                FieldKind.ASCENDING, false, false, false));

        IReportDocument converted = DocumentBuilder.create(document, 0).toReportDocument();
        assertEquals(1, converted.getDataDefinition().getGroups().size());
        assertEquals("{@Amount}", converted.getDataDefinition().getGroups().getGroup(0).getConditionField().getFormulaForm());
        Areas areas = converted.getReportDefinition().getAreas();
        // Seven is the five areas of a new report plus the group's header and footer.
        assertEquals(7, areas.size());
        for (int i = 0; i < areas.size(); i++)
        {
            ReportSection section = definition.getArea(i);
            // Each area name must begin with its section's name, and the converted area and
            // section must carry both names unchanged.
            assertTrue(section.getOwner().getName().startsWith(section.getName()));
            assertEquals(section.getOwner().getName(), areas.getArea(i).getName());
            assertEquals(section.getName(), areas.getArea(i).getSections().getSection(0).getName());
        }
        // The group header is expected at index 2 and the group footer at index 4.
        assertEquals(AreaSectionKind.groupHeader, areas.getArea(2).getKind());
        assertEquals(AreaSectionKind.groupFooter, areas.getArea(4).getKind());
    }
}
