package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;

/**
 * The change of a field object's format, as reported to the document's listeners.
 */
public class FieldFormatChange
{
    public final FieldObject fieldObject;
    public final FieldProperties format;

    public FieldFormatChange(FieldObject fieldObject, FieldProperties format)
    {
        this.fieldObject = fieldObject;
        this.format = format;
    }
}
