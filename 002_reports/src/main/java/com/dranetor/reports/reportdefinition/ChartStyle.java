package com.dranetor.reports.reportdefinition;

/**
 * The kind of data a chart or analysis grid is drawn from: default, per group, grouped, from a cross-tab or an OLAP grid, from a field; the first/second/secondary/tertiary types name its data layouts.
 * The code of a constant (as stored) is its position here.
 */
public enum ChartStyle implements ValueGridSpec, ChartInfo
{
    DEFAULT,
    GROUPED,
    CROSS_TAB,
    OLAP_GRID,
    FIELD,
    FIRST_TYPE,
    SECOND_TYPE,
    SECONDARY,
    TERTIARY;

    /** Group definitions: the default kind. */
    public static final ChartStyle GROUP = DEFAULT;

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
    /**
     * How a value grid for a chart node of this kind is built: 0 from the records (field charts),
     * 1 from group totals (group charts, DEFAULT), 2 from a cross-tab; -1 for kinds built no other way.
     */
    public int getIndex()
    {
        switch (this)
        {
            case FIELD:
                return 0;
            case DEFAULT:
                return 1;
            case CROSS_TAB:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * The kind of chart a node of this kind makes: 0 detail (its own group definitions), 1 group
     * (linked to report groups: section elements), 2 cross-tab, 3 OLAP; -1 for the other kinds.
     */
    public int getChartKind()
    {
        switch (this)
        {
            case DEFAULT:
                return 0;
            case FIELD:
                return 1;
            case CROSS_TAB:
                return 2;
            case OLAP_GRID:
                return 3;
            default:
                return -1;
        }
    }

    /** The code, for switches over the chart type (0 default ... ). */
    public int getType()
    {
        return ordinal();
    }

}
