package com.dranetor.reports.common.enums;

/** A feature a report uses. */
public enum ReportFeature {
    READ_ONLY, HELP_TEXT, SIZED_SECTION;
}
