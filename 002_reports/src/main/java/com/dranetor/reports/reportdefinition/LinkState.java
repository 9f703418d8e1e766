package com.dranetor.reports.reportdefinition;

/**
 * Whether the field an XML tag names has been looked up: pending until the report's fields are
 * resolved, then linked or not found.
 */
public enum LinkState
{
    pending,
    linked,
    notFound
}
