package com.dranetor.reports.reportdefinition;

/**
 * A chart definition drawn from group conditions.
 */
public interface ChartGroupSet extends ChartDefinition
{
    int getGroupCount();

    ReportGroupDefinitions getGroup(int index);
}
