package com.dranetor.reports.common.enums;

/** Whether hours count to 12 or to 24. */
public enum TimeBase {
    mod12, mod24;

    /** The saved code: the place in this list counting from 0. */
    public int value() {
        return ordinal();
    }
}
