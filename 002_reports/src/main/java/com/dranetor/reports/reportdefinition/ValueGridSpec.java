package com.dranetor.reports.reportdefinition;

/**
 * The kind of a chart node as the value grids see it. The kinds are the ChartStyle constants
 * (ChartDefinitionBase.getChartInfo gives a ChartStyle where callers take a ValueGridSpec).
 */
public interface ValueGridSpec
{
    /** Group definitions (GroupDefinition2). */
    ValueGridSpec DEFAULT = ChartStyle.DEFAULT;
    /** A cross-tab's value grid (ValueGridField). */
    ValueGridSpec VALUE_GRID = ChartStyle.CROSS_TAB;
    /** The elements of a section (SectionElementCollection). */
    ValueGridSpec SECTION_ELEMENTS = ChartStyle.FIELD;
    ValueGridSpec grid = SECTION_ELEMENTS;
    ValueGridSpec GRID_KIND = SECTION_ELEMENTS;
    /** An OLAP grid's data (its group names are collected at run time). */
    ValueGridSpec olap = ChartStyle.OLAP_GRID;
    ValueGridSpec groupNames = olap;

    /** The stored code. */
    int getCode();

    /** How the value grid is built: 0 records, 1 group totals, 2 cross-tab, -1 otherwise. */
    int getIndex();
}
