package com.dranetor.reports.reportdefinition;

/**
 * The chart style of a chart definition (ChartDefinitionBase.getChartInfo) under the names grid
 * commands compare it by.
 */
public interface ChartInfo
{
    /** A cross-tab's value grid (ValueGridField). */
    ChartInfo VALUE_GRID_FIELD = ChartStyle.CROSS_TAB;
    /** An OLAP grid (ChartOwner). */
    ChartInfo CHART_OWNER = ChartStyle.OLAP_GRID;

    int getCode();
}
