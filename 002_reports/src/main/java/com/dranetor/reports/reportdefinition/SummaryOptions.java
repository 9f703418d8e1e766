package com.dranetor.reports.reportdefinition;

public class SummaryOptions
{
    /** Direction totals run in across the grid: 1 down each column (bottom to top), 2 along each row (right to left), 0 none. */
    private int direction = 0;

    public int getDirection()
    {
        return direction;
    }
}
