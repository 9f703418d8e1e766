package com.dranetor.reports.common.enums;

/**
 * How a date shows its day. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum DayType {
    numericDay, leadingZeroNumericDay, noDay;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static DayType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown DayType code " + code);
        }
        return values()[code];
    }
}
