package com.dranetor.reports.reportdefinition;

/**
 * The kind of data a chart or analysis grid is drawn from: default, per group, grouped, from a cross-tab or an OLAP grid, from a field; the first/second/secondary/tertiary types name its data layouts.
 * The code of a constant (as stored) is its position here.
 */
public enum ChartStyle
{
    DEFAULT,
    GROUP,
    GROUPED,
    CROSS_TAB,
    OLAP_GRID,
    FIELD,
    FIRST_TYPE,
    SECOND_TYPE,
    SECONDARY,
    TERTIARY;

    public int getCode()
    {
        return ordinal();
    }

    /** The constant stored as code; null for a code no constant has. */
    public static ChartStyle fromCode(int code)
    {
        ChartStyle[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
    /** The code, for switches over the chart type (0 default ... ). */
    public int getType()
    {
        return ordinal();
    }

}
