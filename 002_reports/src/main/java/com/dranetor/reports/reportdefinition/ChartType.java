package com.dranetor.reports.reportdefinition;

/**
 * A chart type code (0 bar, 1 line, 2 area, 3 radar, 4/5 ..., 6 stock, 7 3D riser, 9 bubble,
 * 10 scatter, ... as ChartInterface.applyChartType maps them); ReportContext adds its details.
 */
public class ChartType
{
    public int chartType;
}
