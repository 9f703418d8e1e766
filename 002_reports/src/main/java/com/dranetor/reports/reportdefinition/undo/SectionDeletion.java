package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportSection;

/**
 * A section deleted, and whether its objects went with it.
 */
public class SectionDeletion
{
    public final ReportSection section;
    public final boolean deleteChildren;

    public SectionDeletion(ReportSection section, boolean deleteChildren)
    {
        this.section = section;
        this.deleteChildren = deleteChildren;
    }
}
