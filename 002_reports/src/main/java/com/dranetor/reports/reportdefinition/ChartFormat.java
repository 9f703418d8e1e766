package com.dranetor.reports.reportdefinition;

/**
 * The chart data of a chart object (ChartFieldLabels): brought up to date by refresh, it holds the
 * chart definition.
 */
public interface ChartFormat
{
    void refresh();

    ChartDefinition getChartDefinition();
}
