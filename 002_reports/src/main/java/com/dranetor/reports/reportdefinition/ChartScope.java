package com.dranetor.reports.reportdefinition;

/**
 * What a chart is drawn over: its group definitions, hierarchically grouped ones, or anything else.
 */
public enum ChartScope
{
    /** A chart from group definitions. */
    GROUP,
    /** A chart from group definitions of which one groups hierarchically. */
    HIERARCHICAL_GROUP,
    /** A chart from a cross-tab, a section's elements or an OLAP grid. */
    NONE
}
