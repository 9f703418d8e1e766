package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

import java.awt.Color;

/**
 * Sets the background colour of a cross-tab row (isRow) or column; null for none. The position is
 * the entry on that axis (group i is entry i + 1; entry 0 holds the grand total).
 */
public class ChangeCrossTabGroupColourCommand extends CrossTabAxisEntryCommand {
    private Color colour;

    public static ChangeCrossTabGroupColourCommand create(CrossTabReportObject reportObject, Color colour, int position, boolean isRow, boolean useUndo) throws CommandException {
        checkArguments(reportObject, position);
        ChangeCrossTabGroupColourCommand command = new ChangeCrossTabGroupColourCommand(reportObject, colour, position, isRow, useUndo);
        command.validate();
        return command;
    }

    private ChangeCrossTabGroupColourCommand(CrossTabReportObject target, Color colour, int position, boolean isRow, boolean useUndo) {
        super(target, "ChangeCrossTabGroupColourCommand", position, isRow, useUndo);
        this.colour = colour;
    }

    @Override
    void setOnRow(CrossTabReportObject crossTab, int position) {
        crossTab.setRowColor(position, this.colour);
    }

    @Override
    void setOnColumn(CrossTabReportObject crossTab, int position) {
        crossTab.setColumnColor(position, this.colour);
    }
}
