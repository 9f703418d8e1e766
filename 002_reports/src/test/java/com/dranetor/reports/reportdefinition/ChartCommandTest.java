/*
 * Drives chart commands through ReportDocument.executeCommand on a chart placed in the report
 * header. One test applies a style template and walks it through undo and redo; the other adds two
 * chart groups from formulas and checks their order. insertChart is the setup both tests share,
 * and they rely on the inserted chart being the header's object 0.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Locale;

import org.junit.Test;

/** Commands on a chart inserted in a new report's header. */
public class ChartCommandTest
{
    /**
     * Inserts a 3000 by 2000 grouped chart at the header's top-left corner through a command, then
     * reads it back as the header's first object.
     */
    private static GraphObject insertChart(ReportDocument document) throws Exception
    {
        ReportSection header = document.getReportDefinition().getArea(0);
        document.executeCommand(InsertChartObjectCommand.create(document, header, new SizeChangeEvent(0, 0, 3000, 2000),
                "Chart", ReportDefinitionContext.createDefault(), ChartStyle.GROUPED));
        return (GraphObject) header.getObject(0);
    }

    /** Undo of a style template gives the chart back the style it had. */
    @Test
    public void styleTemplateIsUndone() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        GraphObject chart = insertChart(document);
        chart.getGraphProperties().setTitle("Old title");
        // The template is a clone of the chart's current properties with only the title changed,
        // so it differs from the chart in the title alone.
        ChartStyle2 template = (ChartStyle2) chart.getGraphProperties().clone();
        template.setTitle("New title");
        // The command receives the template as bytes, not as the object.
        Command apply = ApplyChartStyleTemplateCommand.create(chart, template.toBytes());
        document.executeCommand(apply);
        assertEquals("New title", chart.getGraphProperties().getTitle2());

        // Undo and redo are called on the command itself, after the document has executed it.
        apply.undo();
        assertEquals("Old title", chart.getGraphProperties().getTitle2());
        apply.redo();
        assertEquals("New title", chart.getGraphProperties().getTitle2());
    }

    /** A group added after a series goes first on the chart, the series' condition after it. */
    @Test
    public void groupAddedAfterSeriesKeepsTheSeries() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.initializeStorage();
        ReportDefinition definition = document.getReportDefinition();
        // Each formula's text is its own name in quotes, so each is a string constant.
        for (String name : new String[] { "Region", "Year" })
            document.executeCommand(NewFormulaCommand.createNewFormulaCommand(document, name, "\"" + name + "\"",
                    FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.DEFAULT));
        GraphObject chart = insertChart(document);
        // Both groups are added at index 0, with the boolean argument differing; Year, added
        // second, is expected at condition 0 and Region at condition 1.
        document.executeCommand(AddChartGroupCommand.create(chart, definition.getFormula("Region"), 0, true));
        document.executeCommand(AddChartGroupCommand.create(chart, definition.getFormula("Year"), 0, false));

        GroupDefinition2 groups = (GroupDefinition2) chart.getChartNode();
        assertEquals(2, groups.getConditionCount());
        assertEquals("Year", groups.getConditionField(0).getName());
        assertEquals("Region", groups.getConditionField(1).getName());
    }
}
