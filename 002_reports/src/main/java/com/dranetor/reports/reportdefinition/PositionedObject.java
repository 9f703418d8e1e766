package com.dranetor.reports.reportdefinition;

/**
 * A report object placed at a fixed position in its section.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class PositionedObject extends ReportObject
{
    PositionedObject(SectionContract section)
    {
        super(section);
    }
}
