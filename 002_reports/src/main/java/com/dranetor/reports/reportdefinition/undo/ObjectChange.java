package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * A change of a report object, as reported to the document's listeners.
 */
public class ObjectChange
{
    public final ReportObject reportObject;

    public ObjectChange(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }
}
