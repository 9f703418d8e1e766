/*
 * Replaces the summary that an embedded field element inside a text object refers to, as an
 * undoable command. create rejects null arguments and any definition that is not a summary. The
 * constructor keeps only two IDs: the new summary's and the one the element currently formats.
 * redo and undo both go through applySummaryField, which resolves the chosen ID to a field in the
 * report's read context and creates that field when none is found. It then merges the field into
 * the element, signals the change and marks the document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class ChangeEmbeddedSummaryFieldDefinitionCommand extends EmbeddedFieldCommand
{
    /**
     * ID of the replacement summary, applied by redo.
     */
    private SummaryField3 newSummaryField;
    /**
     * ID the element formatted when the command was built, not when it first ran; undo applies it.
     */
    private SummaryField3 oldSummaryField;

    public static Command create(final ReportDocument reportDocument, final TextObject2 textObject, final ReportAreaObject reportAreaObject, final FieldDefinition2 fieldDefinition, final boolean unified) throws CrystalException
    {
        if (reportAreaObject == null || reportDocument == null || textObject == null || fieldDefinition == null || reportAreaObject.getFormatting() == null)
        {
            throw new InvalidArgumentException();
        }
        // Both the new definition and the element's current formatting must be summaries, because
        // the constructor casts the IDs of both.
        if (!(fieldDefinition instanceof SummaryField2) || !(reportAreaObject.getFormatting() instanceof SummaryField2))
        {
            throw new InvalidArgumentException();
        }
        return new ChangeEmbeddedSummaryFieldDefinitionCommand(reportDocument, textObject, reportAreaObject, fieldDefinition, unified);
    }

    private ChangeEmbeddedSummaryFieldDefinitionCommand(final ReportDocument reportDocument, final TextObject2 textObject, final ReportAreaObject reportAreaObject, final FieldDefinition2 fieldDefinition, final boolean unified)
    {
        super(reportDocument, "ChangeEmbeddedSummaryFieldDefinitionCommand", textObject, reportAreaObject, unified);
        this.newSummaryField = (SummaryField3)fieldDefinition.getID();
        this.oldSummaryField = (SummaryField3)reportAreaObject.getFormatting().getID();
    }

    protected void redo() throws CrystalException
    {
        this.applySummaryField(false);
    }

    protected void undo() throws CrystalException
    {
        this.applySummaryField(true);
    }

    /**
     * restoreOld true selects the old ID for undo and false selects the new one for redo; every
     * later step is the same for both.
     */
    private void applySummaryField(final boolean restoreOld) throws CrystalException
    {
        final ReportDocument document = this.getDocument();
        final ReportDefinition reportDefinition = document.getReportDefinition();
        final ReadContext readContext = reportDefinition.getReadContext();
        SummaryField3 summaryField;
        if (restoreOld)
        {
            summaryField = this.oldSummaryField;
        }
        else
        {
            summaryField = this.newSummaryField;
        }
        // Reuse an existing field for this summary, or create one
        FieldDefinition2 field = readContext.findField((FieldReference)summaryField);
        if (field == null)
        {
            field = summaryField.createField(reportDefinition);
        }
        // The field element comes from the superclass, and its formatting takes the field that was
        // found or created.
        this.getFieldElement().mergeFormatting(field);
        // Listeners are notified first, then the document is flagged as modified.
        reportDefinition.notifyChanged();
        document.setModified(true);
    }
}
