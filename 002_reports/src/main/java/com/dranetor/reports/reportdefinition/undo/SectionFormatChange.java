package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * The change of a section's format, as reported to the document's listeners.
 */
public class SectionFormatChange
{
    public final ReportSection section;
    public final SectionProperties format;

    public SectionFormatChange(ReportSection section, SectionProperties format)
    {
        this.section = section;
        this.format = format;
    }
}
