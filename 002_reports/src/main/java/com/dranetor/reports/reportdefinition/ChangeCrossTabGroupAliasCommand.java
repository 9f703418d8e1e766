package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * Sets the alias of a cross-tab row (isRow) or column: the name formulas use for its group. The
 * position is the entry on that axis (group i is entry i + 1; entry 0 holds the grand total).
 */
public class ChangeCrossTabGroupAliasCommand extends ReportModificationCommand {
    private String alias;
    private int position;
    private boolean isRow;

    public static ChangeCrossTabGroupAliasCommand create(CrossTabReportObject reportObject, String alias, int position, boolean isRow, boolean useUndo) throws CommandException {
        if (reportObject == null || position < 0) {
            throw new CommandException();
        }
        ChangeCrossTabGroupAliasCommand command = new ChangeCrossTabGroupAliasCommand(reportObject, alias, position, isRow, useUndo);
        command.validate();
        return command;
    }

    private ChangeCrossTabGroupAliasCommand(CrossTabReportObject target, String alias, int position, boolean isRow, boolean useUndo) {
        super(target.getReportDocument(), "ChangeCrossTabGroupAliasCommand", target, useUndo);
        this.alias = alias;
        this.position = position;
        this.isRow = isRow;
    }

    /** The position must name an entry of the axis. */
    @Override
    public void validate() throws CommandException {
        super.validate();
        CrossTabReportObject crossTab = (CrossTabReportObject) getTarget();
        int count = this.isRow ? crossTab.getRowCount() : crossTab.getColumnCount();
        if (this.position >= count) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(this.position));
        }
    }

    @Override
    public void loadContent() {
        CrossTabReportObject crossTab = (CrossTabReportObject) getTarget();
        if (this.isRow) {
            crossTab.setRowFormula(this.position, this.alias);
        } else {
            crossTab.setColumnFormula(this.position, this.alias);
        }
    }
}
