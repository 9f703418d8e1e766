package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

import java.awt.Color;

/**
 * Sets the background colour of a cross-tab row (isRow) or column; null for none. The position is
 * the entry on that axis (group i is entry i + 1; entry 0 holds the grand total).
 */
public class ChangeCrossTabGroupColourCommand extends ReportModificationCommand {
    private Color colour;
    private int position;
    private boolean isRow;

    public static ChangeCrossTabGroupColourCommand create(CrossTabReportObject reportObject, Color colour, int position, boolean isRow, boolean useUndo) throws CommandException {
        if (reportObject == null || position < 0) {
            throw new CommandException();
        }
        ChangeCrossTabGroupColourCommand command = new ChangeCrossTabGroupColourCommand(reportObject, colour, position, isRow, useUndo);
        command.validate();
        return command;
    }

    private ChangeCrossTabGroupColourCommand(CrossTabReportObject target, Color colour, int position, boolean isRow, boolean useUndo) {
        super(target.getReportDocument(), "ChangeCrossTabGroupColourCommand", target, useUndo);
        this.colour = colour;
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
            crossTab.setRowColor(this.position, this.colour);
        } else {
            crossTab.setColumnColor(this.position, this.colour);
        }
    }
}
