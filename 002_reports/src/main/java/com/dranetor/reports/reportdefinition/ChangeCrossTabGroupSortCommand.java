/*
 * Changes the cross-tab sort pairs of one row group as an undoable command. create checks the
 * arguments and builds the command, which stores a new IndexPairList built from the given sort
 * info. prepare records the group's current pairs, execute writes the new ones, and undo writes
 * the recorded ones back. Each step looks the group up again by its index on the cross-tab, so the
 * command holds no reference to the group object itself.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.collections.IndexPairList;

public class ChangeCrossTabGroupSortCommand extends ReportCommand {
    private CrossTabReportObject crossTab;
    private boolean isRowGroup;
    private int groupIndex;
    private IndexPairList oldSort;
    private IndexPairList newSort;

    /**
     * Accepts only row groups: a false isRowGroup, a null object or null sort info throws a plain
     * CommandException. The index must lie from 1 to countRows(). A 0 or a larger value throws
     * GroupNotExistError; for example, index 4 on a three-row cross-tab fails.
     */
    public static ChangeCrossTabGroupSortCommand create(CrossTabReportObject reportObject, boolean isRowGroup, int groupIndex, IndexPairList sortInfo) throws CommandException {
        if (reportObject == null || sortInfo == null || !isRowGroup) {
            throw new CommandException();
        }
        if (groupIndex == 0 || (isRowGroup && groupIndex > reportObject.countRows())) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(groupIndex));
        }
        return new ChangeCrossTabGroupSortCommand(reportObject, isRowGroup, groupIndex, sortInfo);
    }

    private ChangeCrossTabGroupSortCommand(CrossTabReportObject reportObject, boolean isRowGroup, int groupIndex, IndexPairList sortInfo) {
        super(reportObject.getReportDocument(), "ChangeCrossTabGroupSortCommand");
        this.crossTab = reportObject;
        this.isRowGroup = isRowGroup;
        this.groupIndex = groupIndex;
        this.newSort = new IndexPairList(sortInfo);
    }

    @Override
    protected void prepare() throws CrystalException {
        super.prepare();
        GroupDefinition group = (GroupDefinition) (this.isRowGroup ? this.crossTab.getRowAt(this.groupIndex).getObject() : this.crossTab.getColumnAt(this.groupIndex).getObject());
        this.oldSort = new IndexPairList(group.getGroup().getCrosstabDirectionIndexPairs());
    }

    @Override
    protected void execute() throws CrystalException {
        GroupDefinition group = (GroupDefinition) (this.isRowGroup ? this.crossTab.getRowAt(this.groupIndex).getObject() : this.crossTab.getColumnAt(this.groupIndex).getObject());
        group.getGroup().setCrosstabDirectionIndexPairs(this.newSort);
    }

    @Override
    protected void undo() throws CrystalException {
        GroupDefinition group = (GroupDefinition) (this.isRowGroup ? this.crossTab.getRowAt(this.groupIndex).getObject() : this.crossTab.getColumnAt(this.groupIndex).getObject());
        group.getGroup().setCrosstabDirectionIndexPairs(this.oldSort);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }
}
