package com.dranetor.reports.common.enums;

/** Whether hours count to 12 or to 24. */
public enum TimeBase {
    mod12, mod24;
}
