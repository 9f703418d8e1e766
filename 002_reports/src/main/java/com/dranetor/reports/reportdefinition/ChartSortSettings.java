package com.dranetor.reports.reportdefinition;

/**
 * The sort state of a chart's data (ChartFieldLabels.getSortSettings): whether a sort has been
 * defined on the chart.
 */
public class ChartSortSettings
{
    private boolean sortDefined;

    public boolean isSortDefined()
    {
        return sortDefined;
    }

    public void setSortDefined(boolean sortDefined)
    {
        this.sortDefined = sortDefined;
    }
}
