package com.dranetor.reports.reportdefinition;

/**
 * A report object that refers to a section.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class SectionReferenceObject extends ReportObject
{
    SectionReferenceObject(SectionContract section)
    {
        super(section);
    }

    /** The section the object refers to. */
    abstract ReportSection getReferencedSection();
}
