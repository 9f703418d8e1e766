package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportSection;

/**
 * A section's height changed, with the new height.
 */
public class SectionHeightChange
{
    public final ReportSection section;
    public final int height;

    public SectionHeightChange(ReportSection section, int height)
    {
        this.section = section;
        this.height = height;
    }
}
