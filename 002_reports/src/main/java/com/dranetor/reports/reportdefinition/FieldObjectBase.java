package com.dranetor.reports.reportdefinition;

/**
 * Base of objects that show a field (blob fields).
 */
public abstract class FieldObjectBase extends ReportObjectBase
{
    FieldObjectBase(ReportSection section)
    {
        super(section);
    }

    FieldObjectBase(ReportSection section, ChartDefinitionBase area)
    {
        super(section, area);
    }

    /** The object's frame: its outline in the section, the object itself. */
    FieldObjectBase getFrame()
    {
        return this;
    }

    /** The frame takes a change of size: its width and height grow by the change's. */
    void applyChange(com.dranetor.reports.common.TwipSize change)
    {
        com.dranetor.reports.common.TwipSize size = getSize();
        setSize(new com.dranetor.reports.common.TwipSize(size.cx + change.cx, size.cy + change.cy));
    }
}
