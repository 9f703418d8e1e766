package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * A field renamed, with its old name, as reported to the document's listeners.
 */
public class RenameRecord
{
    public final FieldDefinition2 field;
    public final String oldName;

    public RenameRecord(FieldDefinition2 field, String oldName)
    {
        this.field = field;
        this.oldName = oldName;
    }
}
