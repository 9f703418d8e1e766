package com.dranetor.reports.reportdefinition;

/**
 * A plain report object.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class BaseObject extends ReportObject
{
    BaseObject(SectionContract section)
    {
        super(section);
    }
}
