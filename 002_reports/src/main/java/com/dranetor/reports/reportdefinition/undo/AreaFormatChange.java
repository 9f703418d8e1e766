package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionProperties;

/**
 * The change of an area's format, as reported to the document's listeners (old format kept for undo).
 */
public class AreaFormatChange
{
    public final Area area;
    public final SectionProperties format;

    public AreaFormatChange(Area area, SectionProperties format)
    {
        this.area = area;
        this.format = format;
    }
}
