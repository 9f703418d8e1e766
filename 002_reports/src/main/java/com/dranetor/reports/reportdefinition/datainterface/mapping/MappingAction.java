package com.dranetor.reports.reportdefinition.datainterface.mapping;

/** What a mapping may answer for a field instead of a target. */
public final class MappingAction
{
    /** The field is removed from the report. */
    public static final FieldMapping DELETE = new FieldMapping("");

    private MappingAction()
    {
    }
}
