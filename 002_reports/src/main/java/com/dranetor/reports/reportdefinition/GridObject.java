package com.dranetor.reports.reportdefinition;

/**
 * A report object laid out as a grid of cells (cross-tab, OLAP grid). ReportDefinition finds grid
 * objects by id (findGridObjectById).
 */
public abstract class GridObject extends ReportObject
{
    GridObject(SectionContract section)
    {
        super(section);
    }

    GridObject(SectionContract section, ReportObjectProperties objectProperties, AdornmentProperties adornmentProperties)
    {
        super(section, objectProperties, adornmentProperties);
    }
}
