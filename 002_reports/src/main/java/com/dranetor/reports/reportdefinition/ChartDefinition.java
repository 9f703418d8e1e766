package com.dranetor.reports.reportdefinition;

import java.awt.Rectangle;

/**
 * What a chart is drawn from (ChartFieldLabels): its style, titles, the part of the data shown and
 * the chart it draws into.
 */
public interface ChartDefinition
{
    ChartStyle2 getChartStyle();

    String getSubtitle();

    /**
     * The part of the data shown, as inclusive first row (x), first column (y), last row (width)
     * and last column (height); null = all of it.
     */
    Rectangle getZoomArea();

    ChartInterface getChartInterface();

    /** The kind of the chart's data (code 0: group definitions). */
    ValueGridSpec getDefinitionKind();
}
