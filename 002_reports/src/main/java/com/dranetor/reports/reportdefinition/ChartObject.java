package com.dranetor.reports.reportdefinition;

import java.util.Set;

/**
 * A report object that shows a chart (GraphObject). Callers cast report objects to it.
 */
public interface ChartObject
{
    /** Whether the chart is drawn per group (or per hierarchical group). */
    ChartScope getChartScope();

    ChartDefinition getChartDefinition();

    ChartFormat getChartFormat();

    /** Adds the fields the chart uses to the set. */
    void collectFields(Set fields, FieldCollectionOptions options);
}
