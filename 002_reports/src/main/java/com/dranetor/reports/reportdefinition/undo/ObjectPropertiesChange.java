package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * A change of a report object's properties; whether the object is in a header.
 */
public class ObjectPropertiesChange
{
    public final ReportObject reportObject;
    public final boolean inHeader;

    public ObjectPropertiesChange(ReportObject reportObject, boolean inHeader)
    {
        this.reportObject = reportObject;
        this.inHeader = inHeader;
    }
}
