package com.dranetor.reports.reportdefinition;

/**
 * How a table shows its date-time values when they are browsed: as the date part only, or as
 * text (DataBrowser.formatDateTime).
 */
public enum DateDisplayMode
{
    DATE_ONLY,
    AS_STRING
}
