package com.dranetor.reports.reportdefinition;

/**
 * A chart definition drawn from group conditions whose series are summaries.
 */
public interface GroupChartDefinition extends ChartGroupSet
{
    int getSeriesCount();

    SummaryField2 getSeries(int index);
}
