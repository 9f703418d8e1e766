package com.dranetor.reports.common.enums;

/**
 * How a date shows its year. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum YearType {
    shortYear, longYear, noYear;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static YearType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown YearType code " + code);
        }
        return values()[code];
    }
}
