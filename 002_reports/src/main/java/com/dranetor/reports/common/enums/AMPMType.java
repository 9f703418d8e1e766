package com.dranetor.reports.common.enums;

/** Whether the AM/PM marker comes before or after the time. */
public enum AMPMType {
    before, after;

    /** The saved code: the place in this list counting from 0. */
    public int value() {
        return ordinal();
    }
}
