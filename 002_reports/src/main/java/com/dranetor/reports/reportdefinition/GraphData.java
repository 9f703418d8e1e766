package com.dranetor.reports.reportdefinition;

/**
 * A chart object's chart data (ChartFieldLabels) as the title command refreshes it.
 */
public interface GraphData
{
    /** Works the default titles out again. */
    void refreshLabels();
}
