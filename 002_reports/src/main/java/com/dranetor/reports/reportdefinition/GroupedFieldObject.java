package com.dranetor.reports.reportdefinition;

/**
 * A field object inside a group.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class GroupedFieldObject extends ReportObject
{
    GroupedFieldObject(SectionContract section)
    {
        super(section);
    }
}
