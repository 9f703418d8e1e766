package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * The base of the commands that change a cross-tab: execute loads the subclass's change into the
 * cross-tab (loadContent).
 */
public abstract class ReportModificationCommand extends ReportCommand
{
    private final CrossTabReportObject target;
    private final boolean locked;

    protected ReportModificationCommand(ReportDocument document, String commandName, CrossTabReportObject target, boolean locked)
    {
        super(document, commandName);
        this.target = target;
        this.locked = locked;
    }

    protected CrossTabReportObject getTarget()
    {
        return target;
    }

    public abstract void loadContent() throws com.dranetor.reports.common.CommandException;

    public void execute() throws com.dranetor.reports.common.CommandException
    {
        loadContent();
    }

    /** The base checks nothing; subclasses check their arguments against the cross-tab. */
    public void validate() throws com.dranetor.reports.common.CommandException
    {
    }

    /** The index checks of the commands on a cross-tab's groups and summaries (zero-based indexes). */
    static final class GridIndexChecker
    {
        private GridIndexChecker()
        {
        }

        /** A summary index names one of the cross-tab's summaries. */
        static void checkSummaryIndex(CrossTabReportObject crossTab, int index) throws com.dranetor.reports.common.CommandException
        {
            if (index < 0 || index >= crossTab.getSummaryCount())
            {
                throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(), "InvalidSummaryIndex");
            }
        }

        /**
         * A group is added at a place among the row groups (isRow) or the column groups: 0 up to
         * their count (after the last one).
         */
        static void checkGroupIndex(CrossTabReportObject crossTab, int index, boolean isRow) throws com.dranetor.reports.common.CommandException
        {
            int count = isRow ? crossTab.getRowGroupCount() : crossTab.getColumnGroupCount();
            if (index < 0 || index > count)
            {
                throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(), "InvalidGroupIndex");
            }
        }
    }
}
