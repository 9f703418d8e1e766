package com.dranetor.reports.common.enums;

/**
 * How a date shows its day of the week. Each constant has a code, its place in this list counting
 * from 0, which is what the saved formats keep.
 */
public enum DayOfWeekType {
    shortDayOfWeek, longDayOfWeek, noDayOfWeek;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static DayOfWeekType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown DayOfWeekType code " + code);
        }
        return values()[code];
    }
}
