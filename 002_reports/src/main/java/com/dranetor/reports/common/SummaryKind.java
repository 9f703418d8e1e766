package com.dranetor.reports.common;

/**
 * When a field's value is known, in the order of the passes over the data: while reading records
 * (code 0), once the groups are summarised (1), or only while printing (2). A field that is no
 * summary is known per record; group summaries and totals once the groups are summarised; running
 * totals only while printing.
 */
public enum SummaryKind {
    RECORD, GROUP, PRINT;

    public static final SummaryKind NONE = RECORD;
    public static final SummaryKind SUMMARY = GROUP;
    public static final SummaryKind TOTAL = GROUP;
    public static final SummaryKind RUNNING_TOTAL = PRINT;

    public int getCode() {
        return ordinal();
    }
}
