package com.dranetor.reports.common.enums;

/** The mode of a report object. */
public enum ObjectMode {
    STANDARD;
}
