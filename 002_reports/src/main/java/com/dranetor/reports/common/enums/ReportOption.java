package com.dranetor.reports.common.enums;

/** An option of a report. */
public enum ReportOption {
    LOCKING, READ_ONLY, chartLabelLayout, gridChart;
}
