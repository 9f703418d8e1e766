package com.dranetor.reports.reportdefinition;

/**
 * A data cell of a chart: the row (group) and column (series) of the value shown; -1 = none.
 */
public class DataLocation
{
    public int rowIndex = -1;
    public int columnIndex = -1;
}
