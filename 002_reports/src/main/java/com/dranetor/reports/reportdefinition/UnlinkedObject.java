package com.dranetor.reports.reportdefinition;

/**
 * A report object drawn from its own chart definition rather than from a field (the chart object,
 * GraphObject, through DrawingObjectBase): callers cast charts to it for their chart data and the
 * group level the chart summarizes.
 */
public abstract class UnlinkedObject extends ReportObjectBase
{
    UnlinkedObject(ReportSection section)
    {
        super(section);
    }

    UnlinkedObject(ReportSection section, ChartDefinitionBase area)
    {
        super(section, area);
    }

    /** The chart data the object is drawn from. */
    public abstract ChartFieldLabels getGraphData();

    /** The style the chart is drawn with. */
    public abstract ChartStyle2 getGraphProperties();

    /** The group level of the chart's node (the group whose summaries it shows). */
    public int getGroupLevel()
    {
        return getFormatTarget().getGroupLevel();
    }
}
