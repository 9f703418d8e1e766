package com.dranetor.reports.reportdefinition.events;

import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * A report object changed, as told to the document.
 */
public class ReportObjectChange
{
    public final ReportObject reportObject;

    public ReportObjectChange(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }
}
