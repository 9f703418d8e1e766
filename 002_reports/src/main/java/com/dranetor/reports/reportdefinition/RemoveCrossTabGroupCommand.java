package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * Removes a group from a cross-tab: the row group (isRow) or column group at a zero-based index,
 * with its row or column of cells.
 */
public class RemoveCrossTabGroupCommand extends ReportModificationCommand {
    private int groupIndex;
    private boolean isRow;

    public static RemoveCrossTabGroupCommand create(CrossTabReportObject reportObject, int groupIndex, boolean isRow, boolean useUndo) throws CommandException {
        if (reportObject == null || groupIndex < 0) {
            throw new CommandException();
        }
        RemoveCrossTabGroupCommand command = new RemoveCrossTabGroupCommand(reportObject, groupIndex, isRow, useUndo);
        command.validate();
        return command;
    }

    private RemoveCrossTabGroupCommand(CrossTabReportObject target, int groupIndex, boolean isRow, boolean useUndo) {
        super(target.getReportDocument(), "RemoveCrossTabGroupCommand", target, useUndo);
        this.groupIndex = groupIndex;
        this.isRow = isRow;
    }

    /** The index must name one of the cross-tab's groups on that axis. */
    @Override
    public void validate() throws CommandException {
        super.validate();
        CrossTabReportObject crossTab = getTarget();
        int count = this.isRow ? crossTab.getRowGroupCount() : crossTab.getColumnGroupCount();
        if (this.groupIndex >= count) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(this.groupIndex));
        }
    }

    /** Entry 0 of each axis holds the grand total, so the group at index i is entry i + 1. */
    @Override
    public void loadContent() {
        CrossTabReportObject crossTab = getTarget();
        if (this.isRow) {
            crossTab.removeRowAt(this.groupIndex + 1);
        } else {
            crossTab.removeColumnAt(this.groupIndex + 1);
        }
        crossTab.layoutChildren();
        crossTab.invalidate();
    }
}
