package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.common.AbsoluteRect;

/**
 * A report object moved to another section or place, with where it was (for undo).
 */
public class ObjectMove
{
    public final ReportObject reportObject;
    public final ReportSection oldSection;
    public final AbsoluteRect oldBounds;
    public final boolean oldSectionHeader;

    public ObjectMove(ReportObject reportObject, ReportSection oldSection, AbsoluteRect oldBounds, boolean oldSectionHeader)
    {
        this.reportObject = reportObject;
        this.oldSection = oldSection;
        this.oldBounds = oldBounds;
        this.oldSectionHeader = oldSectionHeader;
    }
}
