package com.dranetor.reports.common.enums;

/**
 * Whether the day of the week comes before or after the date. Each constant has a code, its place
 * in this list counting from 0, which is what the saved formats keep.
 */
public enum DayOfWeekPosition {
    leadingDayOfWeek, trailingDayOfWeek;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static DayOfWeekPosition fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown DayOfWeekPosition code " + code);
        }
        return values()[code];
    }
}
