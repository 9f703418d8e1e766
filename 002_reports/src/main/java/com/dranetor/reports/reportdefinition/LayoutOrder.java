package com.dranetor.reports.reportdefinition;

/**
 * The order objects of a multi-column section are laid out in: as they come, or sorted.
 */
public enum LayoutOrder
{
    NONE,
    SORTED
}
