package com.dranetor.reports.reportdefinition;

/**
 * A report object that shows a map.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 */
public abstract class MapObject extends ReportObject
{
    MapObject(SectionContract section)
    {
        super(section);
    }
}
