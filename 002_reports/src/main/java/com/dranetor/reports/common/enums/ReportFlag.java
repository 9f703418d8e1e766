package com.dranetor.reports.common.enums;

/** A flag of a report. */
public enum ReportFlag {
    usesOriginalOrder;
}
