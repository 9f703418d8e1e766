package com.dranetor.reports.reportdefinition;

/**
 * A chart node that draws from an OLAP grid object (such charts are not read from reports:
 * ChartDefinitionBase rejects them).
 */
public interface ChartOwner
{
    OlapGridObject getGridObject();

    void setOlapGridObject(OlapGridObject gridObject);

    /** The cross-tab the grid object's data comes from. */
    CrossTabBase getCrossTab();
}
