package com.dranetor.reports.queryengine;

/** Something the query engine may or may not be able to do for a report's tables. */
public enum QueryCapability
{
    /** Reading only the distinct rows (SELECT DISTINCT). */
    SELECT_DISTINCT
}
