package com.dranetor.reports.reportdefinition;

/**
 * A chart object's chart data (ChartFieldLabels) as the grid commands reach its style.
 */
public interface ChartData
{
    ChartStyle2 getChartStyle2();
}
