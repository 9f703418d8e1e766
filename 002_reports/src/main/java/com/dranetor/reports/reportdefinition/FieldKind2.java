package com.dranetor.reports.reportdefinition;

/**
 * Where a format key applies: CHART_KEY keys (the SECTION_* keys) format sections and areas, all
 * other keys format report objects.
 */
public enum FieldKind2
{
    CHART_KEY,
    OBJECT_KEY
}
