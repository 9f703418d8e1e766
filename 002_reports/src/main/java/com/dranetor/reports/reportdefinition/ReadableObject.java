package com.dranetor.reports.reportdefinition;

/**
 * A report object read from a report file.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class ReadableObject extends ReportObject
{
    ReadableObject(SectionContract section)
    {
        super(section);
    }
}
