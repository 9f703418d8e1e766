package com.dranetor.reports.reportdefinition;

/**
 * An element whose content can be trimmed to its box.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class TrimmableElement extends ReportObject
{
    TrimmableElement(SectionContract section)
    {
        super(section);
    }
}
