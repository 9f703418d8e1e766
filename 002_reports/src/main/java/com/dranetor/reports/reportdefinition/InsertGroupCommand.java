package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Undoable command that adds a group to the report: a new group area pair (one group header and
 * one group footer section) grouping on a field, at a group index (-1 appends it as the innermost
 * group). The groups from that index on move one level in. Undo removes the group again.
 */
public class InsertGroupCommand extends ReportCommand
{
    private static String commandName = "InsertGroupCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final FieldReference conditionField;
    private final int groupIndex;
    private final int groupCondition;
    private final FieldKind direction;
    private final boolean repeatHeader;
    private final boolean keepTogether;
    private final boolean hierarchical;
    /** The index the group was put at by execute (the group count when appended). */
    private int insertedIndex;

    /**
     * A null document, field or direction is rejected, and so is an index outside -1 to the group
     * count, a string field and a condition that does not apply to the field's value type.
     */
    public static InsertGroupCommand create(ReportDocument document, FieldDefinition2 conditionField, int groupIndex, int groupCondition,
            FieldKind direction, boolean repeatHeader, boolean keepTogether, boolean hierarchical) throws InvalidArgumentException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            Object[] args = { "conditionField=" + conditionField, "groupIndex=" + groupIndex, "groupCondition=" + groupCondition,
                    "direction=" + direction, "repeatHeader=" + repeatHeader, "keepTogether=" + keepTogether, "hierarchical=" + hierarchical };
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, null, true, document, args);
        }
        if (document == null || conditionField == null || direction == null)
            throw new InvalidArgumentException();
        if (groupIndex < -1 || groupIndex > document.getReportDefinition().getGroupAreaPairCount())
            throw new InvalidArgumentException();
        if (conditionField.isStringType())
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupConditionField", conditionField.getFormulaForm());
        if (!com.dranetor.reports.common.enums.GroupCondition.isApplicable(groupCondition, conditionField.getFormulaValueType()))
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupCondition", conditionField.getFormulaForm());
        InsertGroupCommand command = new InsertGroupCommand(document, conditionField, groupIndex, groupCondition, direction, repeatHeader, keepTogether, hierarchical);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, command, false, document, (Object[]) null);
        }
        return command;
    }

    private InsertGroupCommand(ReportDocument document, FieldDefinition2 conditionField, int groupIndex, int groupCondition, FieldKind direction,
            boolean repeatHeader, boolean keepTogether, boolean hierarchical)
    {
        super(document, commandName);
        // The field is kept by its id and found again in the model on every execute.
        this.conditionField = conditionField.getID();
        this.groupIndex = groupIndex;
        this.groupCondition = groupCondition;
        this.direction = direction;
        this.repeatHeader = repeatHeader;
        this.keepTogether = keepTogether;
        this.hierarchical = hierarchical;
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, true, getDocument());
        }
        ReportDefinition model = getReportModel();
        int count = model.getGroupAreaPairCount();
        this.insertedIndex = this.groupIndex == -1 ? count : this.groupIndex;
        // The groups from the new index on move one level in, so the new pair goes before them.
        for (int i = count - 1; i >= this.insertedIndex; i--)
            model.getGroupAreaPair(i).setGroupNumber(i + 1);
        SectionLayout.GroupAreaPair pair = new SectionLayout.GroupAreaPair(this.insertedIndex, model);
        model.insertGroupPair(pair, this.insertedIndex, false);
        GroupOptions2 options = new GroupOptions2(model, model.getReadContext().findField(this.conditionField), this.groupCondition, this.direction);
        options.setGroupHierarchically(this.hierarchical);
        pair.applyGroupCondition(options);
        pair.setRepeatHeader(this.repeatHeader);
        pair.setRepeatFooter(this.keepTogether);
        // Sections first: an area of one section is named after it.
        pair.getHeaderSection(0).assignName();
        pair.getFooterSection(0).assignName();
        pair.getHeaderArea().updateName();
        pair.getFooterArea().updateName();
        model.updateGroupStructure();
        getDocument().onReportChange(ChangeEvent.GROUP_OPTIONS_CHANGED, null);
        getDocument().setDirty(true);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, false, getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        ReportDefinition model = getReportModel();
        model.deleteGroupPair(model.getGroupAreaPair(this.insertedIndex));
        model.updateGroupStructure();
        getDocument().onReportChange(ChangeEvent.GROUP_REMOVED, null);
        getDocument().setDirty(true);
    }
}
