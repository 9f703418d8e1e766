package com.dranetor.reports.common.enums;

/** Whether the AM/PM marker comes before or after the time. */
public enum AMPMType {
    before, after;
}
