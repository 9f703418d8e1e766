package com.dranetor.reports.reportdefinition;

/**
 * Base of drawn objects (graphs, pictures): a report object with an optional chart definition area.
 */
public abstract class DrawingObjectBase extends UnlinkedObject
{
    DrawingObjectBase(ReportSection section)
    {
        super(section);
    }

    DrawingObjectBase(ReportSection section, ChartDefinitionBase area)
    {
        super(section, area);
    }
}
