package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Replaces the options (sort direction, TopN, names ...) of the group condition on a chart's group
 * axis or series axis by a copy of the given ones.
 */
public class ChangeChartGroupOptionsCommand extends StreamedCommand
{
    private final GroupOptions2 options;
    private final boolean series;
    private int conditionIndex = -1;
    /** A copy of the options the condition had, for undo. */
    private GroupOptions2 previous;

    private ChangeChartGroupOptionsCommand(GraphObject chart, GroupOptions2 options, boolean series)
    {
        super(chart.getReportDocument(), "ChangeChartGroupOptionsCommand", chart);
        this.options = new GroupOptions2(options);
        this.series = series;
    }

    public static Command create(GraphObject chart, GroupOptions2 options, boolean series) throws InvalidArgumentException
    {
        if (chart == null || options == null)
            throw new InvalidArgumentException();
        ChartValidator.checkCrossTabGrid(chart);
        return new ChangeChartGroupOptionsCommand(chart, options, series);
    }

    private GroupDefinition2 getGroups()
    {
        return (GroupDefinition2)((GraphObject)getTarget()).getChartNode();
    }

    protected void saveState() throws CrystalException
    {
        GraphObject chart = (GraphObject)getTarget();
        conditionIndex = getGroups().getConditionIndex(series, chart.getGraphProperties().isSeriesInColumns());
        // the axis must have a condition (AddChartGroupCommand adds it)
        if (conditionIndex < 0)
            throw new InvalidArgumentException();
        previous = new GroupOptions2((GroupOptions2)getGroups().getGroupDefinition(conditionIndex));
    }

    protected void applyChanges() throws CrystalException
    {
        getGroups().setGroupDefinition(conditionIndex, new GroupOptions2(options));
        getReportModel().markChanged();
    }

    protected void revertChanges() throws CrystalException
    {
        getGroups().setGroupDefinition(conditionIndex, new GroupOptions2(previous));
        getReportModel().markChanged();
    }
}
