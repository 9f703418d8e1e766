package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * Sets the alias of a cross-tab row (isRow) or column: the name formulas use for its group. The
 * position is the entry on that axis (group i is entry i + 1; entry 0 holds the grand total).
 */
public class ChangeCrossTabGroupAliasCommand extends CrossTabAxisEntryCommand {
    private String alias;

    public static ChangeCrossTabGroupAliasCommand create(CrossTabReportObject reportObject, String alias, int position, boolean isRow, boolean useUndo) throws CommandException {
        checkArguments(reportObject, position);
        ChangeCrossTabGroupAliasCommand command = new ChangeCrossTabGroupAliasCommand(reportObject, alias, position, isRow, useUndo);
        command.validate();
        return command;
    }

    private ChangeCrossTabGroupAliasCommand(CrossTabReportObject target, String alias, int position, boolean isRow, boolean useUndo) {
        super(target, "ChangeCrossTabGroupAliasCommand", position, isRow, useUndo);
        this.alias = alias;
    }

    @Override
    void setOnRow(CrossTabReportObject crossTab, int position) {
        crossTab.setRowFormula(position, this.alias);
    }

    @Override
    void setOnColumn(CrossTabReportObject crossTab, int position) {
        crossTab.setColumnFormula(position, this.alias);
    }
}
