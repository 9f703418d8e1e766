package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.enums.LineStyle;

/**
 * A drawn object with two ends (line, box): BorderedReportObject keeps the end section ("area")
 * and the end point (position 2), style, width, colour. This adds the names callers use and the
 * registration of an object that ends in another section as an ending object of that section.
 */
public abstract class DrawingObject extends BorderedReportObject implements CrossSectionObject
{
    DrawingObject(ReportSection section)
    {
        super(section);
    }

    DrawingObject(ReportSection section, BorderDefaults start, ReportSection endSection, BorderDefaults end,
                  LineStyle style, int width, Color color, boolean extendToBottom)
    {
        super(section, start, endSection, end, style, width, color, extendToBottom);
    }

    public ReportSection getEndSection()
    {
        return getArea();
    }

    void setEndSection(ReportSection s)
    {
        setArea(s);
    }

    public BorderDefaults getEndPoint()
    {
        return getPosition2();
    }

    void setEndPoint(BorderDefaults p)
    {
        setPosition2(p);
    }

    /** Registers the object with its end section when it ends outside its own section (setArea may have done so). */
    void attachToSection()
    {
        ReportSection end = getArea();
        if(end != null && end != getSection() && !end.getEndingObjects().contains(this))
            end.addEndingObject(this);
    }

    /** Removes the registration made by attachToSection. */
    void detachFromSection()
    {
        ReportSection end = getArea();
        if(end != null && end != getSection() && end.getEndingObjects().contains(this))
            end.removeEndingObject(this);
    }
}
