/*
 * Adds a group to a cross-tab as a new row or column through the report modification command
 * machinery. create checks the arguments, converts the index and validates the built command
 * before returning it. The constructor stores a GroupOptions built from the given definition and
 * marks it as a before or after group. loadContent turns those options into a GroupOptions2 for
 * the view and inserts it on the target.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandException;

public class CrossTabGroupCommand extends ReportModificationCommand {
    private ReportGroupDefinitions groupDefinition;
    /**
     * True inserts a row group (GroupType.BEFORE), false a column group (GroupType.AFTER).
     */
    private boolean isBefore;
    private int groupIndex;

    public static Command create(CrossTabReportObject reportObject, ReportGroupDefinitions groupDefinition, int groupIndex, boolean isBefore, boolean useUndo) throws CommandException {
        if (reportObject == null || groupDefinition == null) {
            throw new CommandException();
        }
        if (groupIndex == 0) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(groupIndex));
        }
        // A column group is rejected when its definition has top-N info and a non-empty list of
        // direction index pairs.
        if (!isBefore && groupDefinition.getTopNGroupInfo() != null && groupDefinition.getCrosstabDirectionIndexPairs() != null && groupDefinition.getCrosstabDirectionIndexPairs().size() > 0) {
            throw new CommandException();
        }
        // The caller's index counts from 1 and the command stores it from 0, so index 1 becomes 0.
        // validate runs before the command is returned, so a bad index or field fails here rather
        // than at execution.
        ReportModificationCommand command = new CrossTabGroupCommand(reportObject, groupDefinition, groupIndex - 1, isBefore, useUndo);
        command.validate();
        return command;
    }

    private CrossTabGroupCommand(CrossTabReportObject target, ReportGroupDefinitions groupDefinition, int groupIndex, boolean isBefore, boolean useUndo) {
        super(target.getReportDocument(), "ChangeCrossTabGroupCommand", target, useUndo);
        GroupOptions newGroupDefinitions = new GroupOptions(groupDefinition);
        newGroupDefinitions.setGroupType(isBefore ? GroupType.BEFORE : GroupType.AFTER);
        newGroupDefinitions.setGroupNameFieldDefinition(null);
        this.groupDefinition = newGroupDefinitions;
        this.isBefore = isBefore;
        this.groupIndex = groupIndex;
    }

    @Override
    public void validate() throws CommandException {
        super.validate();
        ReportModificationCommand.GridIndexChecker.checkGroupIndex(getTarget(), this.groupIndex, this.isBefore);
        FieldDefinition2 conditionField = this.groupDefinition.getConditionField();
        // The condition field must support grouping, and the exception names the field through its
        // toString.
        if (!GroupDefinition.supportsGrouping(conditionField)) {
            Object[] params = {conditionField.toString()};
            throw new CommandException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinitionTypeForCrossTabGroup", params);
        }
    }

    @Override
    public void loadContent() {
        CrossTabReportObject targetObject = getTarget();
        GroupOptions2 groupDefinitions2 = new GroupOptions2(getView());
        groupDefinitions2.load(this.groupDefinition);
        if (this.isBefore) {
            targetObject.insertRow(this.groupIndex, groupDefinitions2);
        } else {
            targetObject.insertColumn(this.groupIndex, groupDefinitions2);
        }
    }
}
