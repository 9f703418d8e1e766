package com.dranetor.reports.dataengine;

/** Limits the records a formatter or cursor reads (a drill-down or search selection). */
public interface RecordFilter
{
}
