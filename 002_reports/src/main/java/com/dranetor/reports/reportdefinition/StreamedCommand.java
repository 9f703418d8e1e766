package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * The base of the commands on charts and grids that keep the state they change so undo can put
 * it back: execute prepares, saves the state and applies the change; undo reverts and restores.
 * A subclass overrides the steps it needs.
 */
public abstract class StreamedCommand extends TargetedCommand
{
    protected StreamedCommand(ReportDocument document, String commandName, ReportObject target)
    {
        super(document, commandName, target);
    }

    protected void execute() throws CrystalException
    {
        prepareChanges();
        saveState();
        applyChanges();
    }

    protected void undo() throws CrystalException
    {
        revertChanges();
        restoreState();
    }

    protected void prepareChanges() throws CrystalException
    {
    }

    protected void saveState() throws CrystalException
    {
    }

    /** The change itself; commands that call it apply() override that instead. */
    protected void applyChanges() throws CrystalException
    {
        apply();
    }

    protected void apply() throws CrystalException
    {
    }

    protected void revertChanges() throws CrystalException
    {
    }

    protected void restoreState() throws CrystalException
    {
    }

    public boolean isUndoable()
    {
        return true;
    }

    /** The checks the chart commands make before they change a chart; a failed check throws. */
    static final class ChartValidator
    {
        /** The most group conditions a field type has (a date-time field, see GroupCondition). */
        private static final int conditionCount = 12;

        private ChartValidator()
        {
        }

        /** The group condition must be one a field can have. */
        static void checkGroupCondition(int condition) throws com.dranetor.reports.common.InvalidArgumentException
        {
            if (condition < 0 || condition >= conditionCount)
                throw new com.dranetor.reports.common.InvalidArgumentException();
        }

        /** The chart must be on its own group definitions, not on a cross-tab or OLAP grid. */
        static void checkCrossTabGrid(GraphObject chart) throws com.dranetor.reports.common.InvalidArgumentException
        {
            if (!(chart.getChartNode() instanceof GroupDefinition2))
                throw new com.dranetor.reports.common.InvalidArgumentException();
        }

        /** A chart groups on two conditions at most: one is added only while it has at most one. */
        static void checkSingleGroup(GraphObject chart) throws com.dranetor.reports.common.InvalidArgumentException
        {
            if (chart.getChartNode().getConditionCount() > 1)
                throw new com.dranetor.reports.common.InvalidArgumentException();
        }

        /** A chart linked to report groups shows the report's group summaries (its node is a SectionElementCollection). */
        static void checkSummaryGrid(GraphObject chart) throws com.dranetor.reports.common.InvalidArgumentException
        {
            if (!(chart.getChartNode() instanceof SectionElementCollection))
                throw new com.dranetor.reports.common.InvalidArgumentException();
        }
    }
}
