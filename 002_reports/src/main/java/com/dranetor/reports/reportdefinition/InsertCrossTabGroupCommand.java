package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * Inserts a group on a field into a cross-tab, as a row group (isRow) or a column group, at a
 * 1-based position on that axis (1 is the outermost group; count + 1 adds it after the last).
 */
public class InsertCrossTabGroupCommand extends ReportModificationCommand {
    private FieldDefinition2 field;
    private int position;
    private boolean isRow;

    public static InsertCrossTabGroupCommand create(CrossTabReportObject reportObject, FieldDefinition2 field, int position, boolean isRow, boolean useUndo) throws CommandException {
        if (reportObject == null || field == null) {
            throw new CommandException();
        }
        if (position == 0) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(position));
        }
        InsertCrossTabGroupCommand command = new InsertCrossTabGroupCommand(reportObject, field, position, isRow, useUndo);
        command.validate();
        return command;
    }

    private InsertCrossTabGroupCommand(CrossTabReportObject target, FieldDefinition2 field, int position, boolean isRow, boolean useUndo) {
        super(target.getReportDocument(), "InsertCrossTabGroupCommand", target, useUndo);
        this.field = field;
        this.position = position;
        this.isRow = isRow;
    }

    /** The place must be among the groups of the axis, and the field one a group can be on. */
    @Override
    public void validate() throws CommandException {
        super.validate();
        ReportModificationCommand.GridIndexChecker.checkGroupIndex(getTarget(), this.position - 1, this.isRow);
        if (!GroupDefinition.supportsGrouping(this.field)) {
            Object[] params = {this.field.toString()};
            throw new CommandException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinitionTypeForCrossTabGroup", params);
        }
    }

    @Override
    public void loadContent() {
        CrossTabReportObject crossTab = getTarget();
        if (this.isRow) {
            crossTab.insertRowGroup(this.field, this.position);
        } else {
            crossTab.insertColumnGroup(this.field, this.position);
        }
    }
}
