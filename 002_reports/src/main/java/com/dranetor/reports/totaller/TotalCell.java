package com.dranetor.reports.totaller;

/** A cell of a formatted cross-tab: the row and column group levels it totals. */
public interface TotalCell
{
    int getRowLevel();

    int getColumnLevel();

    /** Whether the cell repeats the value of the cell before it. */
    boolean isRepeated();

    /** Whether the cell can show the cross-tab cell definition: there is one. */
    boolean fits(com.dranetor.reports.reportdefinition.CrossTabCell cell);
}
