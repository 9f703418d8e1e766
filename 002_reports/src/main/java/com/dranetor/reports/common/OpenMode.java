package com.dranetor.reports.common;

/** How a report file is opened. */
public enum OpenMode {
    READ_ONLY
}
