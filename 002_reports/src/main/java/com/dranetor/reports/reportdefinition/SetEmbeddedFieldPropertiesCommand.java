/*
 * execute builds a FieldProperties from the embedded field's current text format, then has the
 * report definition apply the property items with the text object as context. undo sets that saved
 * format back on the field. Both steps mark the document modified. The saved format is taken in
 * execute, not in a prepare step, so undo has something to restore only after execute has run.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.Collection;

/**
 * Undoable command that applies field format properties (PropertyItem values) to a field embedded
 * in a text object; undo puts the field's old format back.
 */
public class SetEmbeddedFieldPropertiesCommand extends ReportCommand2
{
    private static final String commandName = "SetEmbeddedFieldPropertiesCommand";
    private final ReportAreaObject embeddedField;
    private final Collection properties;
    /**
     * Null until execute runs.
     */
    private FieldProperties oldFormat;

    private SetEmbeddedFieldPropertiesCommand(ReportDocument document, ReportAreaObject embeddedField, TextObject2 textObject, Collection properties, boolean unified)
    {
        // The text object, not the embedded field, is the command's target.
        super(document, commandName, textObject, unified);
        this.embeddedField = embeddedField;
        this.properties = properties;
    }

    /** A null argument or an empty property collection is rejected. */
    public static SetEmbeddedFieldPropertiesCommand create(ReportDocument document, ReportAreaObject embeddedField, TextObject2 textObject, Collection properties, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || embeddedField == null || textObject == null || properties == null || properties.size() == 0)
            throw new InvalidArgumentException();
        return new SetEmbeddedFieldPropertiesCommand(document, embeddedField, textObject, properties, unified);
    }

    protected void execute() throws CrystalException
    {
        // A new FieldProperties is built from the format before anything is applied, so undo gets
        // the state from before this command.
        this.oldFormat = new FieldProperties(this.embeddedField.getTextFormat());
        getReportDefinition().applyEmbeddedFieldProperties(this.embeddedField, this.properties, getTarget());
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        this.embeddedField.setTextFormat(this.oldFormat);
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
