/*
 * Round-trips each listed graph type: it is set on a chart's perspective, read back as a chart
 * type with fromPerspective, and applied to a new ChartInterface, whose perspective must report
 * the same number.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The chart type read back from a perspective (ReportDefinitionContext.fromPerspective) is one
 * ChartInterface.applyChartType turns into the same graph type.
 */
public class ChartTypeMappingTest
{
    /**
     * Applies the chart type to a fresh ChartInterface, so nothing from an earlier pass carries
     * over.
     */
    private static int graphTypeOf(ReportContext type)
    {
        ChartInterface chart = new ChartInterface();
        chart.applyChartType(type);
        return chart.getPerspective().getGraphType();
    }

    @Test
    public void chartTypeFromPerspectiveGivesTheSameGraphType()
    {
        // Each value is set on a ChartInterface of its own; graph types missing from this list are
        // not checked.
        int[] graphTypes = {17, 22, 30, 45, 54, 33, 40, 57, 60, 0, 14, 126, 68, 62, 89, 106, 99, 73, 72, 110};
        for (int i = 0; i < graphTypes.length; i++)
        {
            ChartInterface chart = new ChartInterface();
            chart.getPerspective().setGraphType(graphTypes[i]);
            ReportDefinitionContext type = ReportDefinitionContext.fromPerspective(chart.getPerspective());
            assertEquals(graphTypes[i], graphTypeOf(type));
        }
    }
}
