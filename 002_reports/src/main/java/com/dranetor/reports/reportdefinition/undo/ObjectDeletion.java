package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportObject;

/**
 * A report object deleted; deleteChildren tells whether the objects in it went too.
 */
public class ObjectDeletion
{
    public final ReportObject reportObject;
    public boolean deleteChildren;

    public ObjectDeletion(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }
}
