package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;

/**
 * A report object that can span sections (lines and boxes): it starts in its own section and
 * ends at a point in an end section, so moving it takes both corners and both sections.
 */
public interface CrossSectionObject
{
    /** The section the object ends in. */
    ReportSection getEndSection();

    /** The end (bottom-right) point, in the end section. */
    BorderDefaults getEndPoint();
}
