package com.dranetor.reports.reportdefinition;

/** The axis of a cross-tab group: its rows or its columns. */
public enum GroupAxis
{
    ROW, COLUMN
}
