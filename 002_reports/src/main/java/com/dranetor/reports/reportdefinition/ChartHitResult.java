package com.dranetor.reports.reportdefinition;

/**
 * What a point of a drawn chart hits (ChartInterface.hitTest): the group and series index of the
 * data shown there; -1 = none.
 */
public class ChartHitResult
{
    public int groupIndex = -1;
    public int seriesIndex = -1;
}
