/*
 * Moves the summary held by a field object to another group level and rebuilds it, as an undoable
 * command. create rejects null arguments and a negative target, and validateTarget requires the
 * target's field definition to be a summary. execute records the summary's default level and
 * percentage index, clamps the index against the target and applies the change. redo reapplies the
 * computed values and undo reapplies the recorded ones. All three rely on applyPosition, which
 * copies the current summary's operands and settings into a new area pair summary at the chosen
 * group and sets it as the field's data.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonUtil.Assert;

class MovePercentageSummaryCommand extends TargetedCommand
{
    /**
     * Default level of the summary when execute ran; undo rebuilds the summary at this group.
     */
    private int maxPosition;
    /**
     * Stays -1 until execute computes it, and execute asserts that it is still -1 on entry.
     */
    private int currentPosition;
    private int targetPosition;
    /**
     * Percentage index when execute ran; undo restores it.
     */
    private int minPosition;

    /**
     * The target must be non-negative, and validateTarget has already run on the command before it
     * is returned.
     */
    static ReportCommand create(final ReportDocument reportDocument, final FieldObject subreportObject, final int targetPosition) throws com.dranetor.reports.common.ReportException
    {
        if (reportDocument == null || subreportObject == null || targetPosition < 0)
        {
            throw new InvalidArgumentException();
        }
        final TargetedCommand command = new MovePercentageSummaryCommand(reportDocument, subreportObject, targetPosition);
        command.validateTarget();
        return command;
    }

    private MovePercentageSummaryCommand(final ReportDocument reportDocument, final FieldObject subreportObject, final int targetPosition)
    {
        super(reportDocument, "MovePercentageSummaryCommand", subreportObject);
        this.targetPosition = targetPosition;
        this.currentPosition = -1;
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void validateTarget() throws com.dranetor.reports.common.ReportException
    {
        super.validateTarget();
        if (!(((FieldObject)this.getTarget()).getFieldDefinition() instanceof SummaryField2))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinition");
        }
    }

    protected void execute() throws CrystalException
    {
        // Checked again because the field's definition may have changed since create.
        this.validateTarget();
        final SummaryField2 summaryField = (SummaryField2)((FieldObject)this.getTarget()).getFieldDefinition();
        this.maxPosition = summaryField.getDefaultLevel();
        this.minPosition = summaryField.getPercentageIndex();
        Assert.check(this.maxPosition >= this.minPosition);
        Assert.check(this.currentPosition == -1);
        Assert.check(this.targetPosition >= 0);
        // Keep the percentage index below the target position and not negative
        this.currentPosition = this.minPosition;
        // Example: index 3 with target 2 gives 1. Index 0 with target 0 gives -1, which the next
        // step raises to 0.
        if (this.currentPosition >= this.targetPosition)
        {
            this.currentPosition = this.targetPosition - 1;
        }
        if (this.currentPosition < 0)
        {
            this.currentPosition = 0;
        }
        this.applyPosition(this.targetPosition, this.currentPosition);
    }

    protected void redo() throws CrystalException
    {
        this.applyPosition(this.targetPosition, this.currentPosition);
    }

    protected void undo() throws CrystalException
    {
        this.applyPosition(this.maxPosition, this.minPosition);
    }

    /**
     * Each call reads the summary currently on the field, so operands, operation, secondary index,
     * order type and percentage flag carry over between redo and undo; only the group and
     * percentage index change.
     */
    private void applyPosition(final int position, final int percentageIndex)
    {
        final ReportDefinition reportDefinition = this.getDefinition();
        Assert.check(reportDefinition != null);
        final ReadContext readContext = reportDefinition.getReadContext();
        Assert.check(readContext != null);
        final FieldObject subreportObject = (FieldObject)this.getTarget();
        final FieldDefinition2 fieldDefinition = subreportObject.getFieldDefinition();
        Assert.check(fieldDefinition instanceof SummaryField2);
        final SummaryField2 summaryField = (SummaryField2)fieldDefinition;
        subreportObject.setDataField(readContext.createAreaPairSummaryField(reportDefinition.getGroupAt(position), summaryField.getLeftOperand(), summaryField.getOperation(), summaryField.getRightOperand(), summaryField.getSecondaryIndex(), summaryField.getOrderType(), percentageIndex, summaryField.isPercentage()));
        this.getDefinition().notifyChanged();
    }
}
