package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.common.AbsoluteRect;

/**
 * A report object placed in a section at bounds, as reported to the document's listeners.
 */
public class ObjectPlacement
{
    public final ReportObject reportObject;
    public final ReportSection section;
    public final AbsoluteRect bounds;

    public ObjectPlacement(ReportObject reportObject, ReportSection section, AbsoluteRect bounds)
    {
        this.reportObject = reportObject;
        this.section = section;
        this.bounds = bounds;
    }
}
