package com.dranetor.reports.reportdefinition;

/**
 * A report object whose content can be trimmed to its box.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class TrimmableObject extends ReportObject
{
    TrimmableObject(SectionContract section)
    {
        super(section);
    }
}
