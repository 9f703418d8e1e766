package com.dranetor.reports.reportdefinition;

/**
 * A standard report object (field, text, picture).
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class ROCStandard extends ReportObject
{
    ROCStandard(SectionContract section)
    {
        super(section);
    }
}
