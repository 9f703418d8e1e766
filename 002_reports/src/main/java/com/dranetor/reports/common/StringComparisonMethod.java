package com.dranetor.reports.common;

/** Whether a report compares strings with or without regard to case. */
public enum StringComparisonMethod {
    caseSensitive, caseInsensitive
}
