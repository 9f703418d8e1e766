package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * The base of the commands that set a value of one entry of a cross-tab's rows (isRow) or columns.
 * The position is the entry on that axis (group i is entry i + 1; entry 0 holds the grand total).
 */
abstract class CrossTabAxisEntryCommand extends ReportModificationCommand {
    private final int position;
    private final boolean isRow;

    /** A null cross-tab or a negative position is rejected before a command is made. */
    static void checkArguments(CrossTabReportObject reportObject, int position) throws CommandException {
        if (reportObject == null || position < 0) {
            throw new CommandException();
        }
    }

    CrossTabAxisEntryCommand(CrossTabReportObject target, String commandName, int position, boolean isRow, boolean useUndo) {
        super(target.getReportDocument(), commandName, target, useUndo);
        this.position = position;
        this.isRow = isRow;
    }

    /** The position must name an entry of the axis. */
    @Override
    public void validate() throws CommandException {
        super.validate();
        CrossTabReportObject crossTab = getTarget();
        int count = this.isRow ? crossTab.getRowCount() : crossTab.getColumnCount();
        if (this.position >= count) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(this.position));
        }
    }

    @Override
    public void loadContent() {
        CrossTabReportObject crossTab = getTarget();
        if (this.isRow) {
            setOnRow(crossTab, this.position);
        } else {
            setOnColumn(crossTab, this.position);
        }
    }

    /** Sets the value on the row entry at the position. */
    abstract void setOnRow(CrossTabReportObject crossTab, int position);

    /** Sets the value on the column entry at the position. */
    abstract void setOnColumn(CrossTabReportObject crossTab, int position);
}
