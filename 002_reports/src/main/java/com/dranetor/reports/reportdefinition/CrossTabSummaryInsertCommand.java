package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class CrossTabSummaryInsertCommand extends ReportModificationCommand {

    private SummaryField3 summaryDef;
    private int insertIndex;

    public static CrossTabSummaryInsertCommand create(
        CrossTabReportObject target,
        SummaryField def,
        boolean locked)
        throws CrystalException
    {
		// -1 is passed as the index and goes unchanged to onFieldAdded.
		return CrossTabSummaryInsertCommand.createAt(target, def, -1, locked);
	}

    public static CrossTabSummaryInsertCommand createAt(
        CrossTabReportObject target,
        SummaryField def,
        int index,
        boolean locked)
        throws CrystalException
    {
        // Nulls are rejected here because the constructor dereferences both target and def.
        if (target == null || def == null)
            throw new InvalidArgumentException();
        return new CrossTabSummaryInsertCommand(target, def, index, locked);
    }

    private CrossTabSummaryInsertCommand(CrossTabReportObject target, SummaryField def, int index, boolean locked) {
        super(target.getReportDocument(), "InsertCrossTabSummaryCommand", target, locked);
        // Only the definition's ID is kept. It must be a SummaryField3, or the cast throws
        // ClassCastException.
        this.summaryDef = (SummaryField3) def.getID();
        insertIndex = index;
    }

    public void loadContent() {

        // Get the CrossTabReportObject
        CrossTabReportObject crossTabObj = this.getTarget();
        // Get the FieldManager for the Report document.
        FieldManager fieldMgr = (FieldManager) this.getReportDefinition().getFormatProperties();
        // Look up the summary field for the definition; null if there is none yet.
        SummaryField2 summaryField = fieldMgr.createSummaryField(this.summaryDef);
        // With no existing summary field, the stored definition's parts are resolved to fields of
        // this report and used to find or add a matching summary.
        if (summaryField == null) {
            // If the summary field does not exist, then resolve it for the given CrossTabReportObject,
            // and then create it from the field definition.

            // Find the FieldDefinition2 for the summarized field and the second summarized field.
            FieldDefinition2 summarizedField = fieldMgr.resolveField(this.summaryDef.getSummarizedField());
            FieldDefinition2 secondField = fieldMgr.resolveField(this.summaryDef.getSecondSummarizedField());
            summaryField = fieldMgr.getOrAddSummaryFieldByCode(
                crossTabObj,
                summarizedField,
                this.summaryDef.getSummaryOperation(),
                secondField,
                this.summaryDef.getSummaryOperationParameter(),
                this.summaryDef.getPercentageSummaryType(),
                this.summaryDef.getSecondGroupLevel());
        }

        // A cross-tab with a single summary gets its row span reset.
        if (crossTabObj.hasSingleSummary()) {
            crossTabObj.setRowSpan(0);
        }

        // Layout runs after the field is added so that the new summary takes part in it.
        crossTabObj.onFieldAdded(summaryField, insertIndex);

        // Lay out the Cross-Tab object's children.
        crossTabObj.layoutChildren();

    }
}
