package com.dranetor.reports.common.enums;

/** The kind of a report. */
public enum ReportKind {
    multiColumn;
}
