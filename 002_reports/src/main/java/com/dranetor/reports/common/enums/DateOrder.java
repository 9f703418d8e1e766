package com.dranetor.reports.common.enums;

/**
 * The order of year, month and day in a date. Each constant has a code, its place in this list
 * counting from 0, which is what the saved formats keep.
 */
public enum DateOrder {
    yearMonthDay, dayMonthYear, monthDayYear;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static DateOrder fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown DateOrder code " + code);
        }
        return values()[code];
    }
}
