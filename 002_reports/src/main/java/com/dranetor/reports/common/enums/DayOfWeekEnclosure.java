package com.dranetor.reports.common.enums;

/**
 * What encloses the day of the week; FW are the full-width brackets. Each constant has a code, its
 * place in this list counting from 0, which is what the saved formats keep.
 */
public enum DayOfWeekEnclosure {
    none, inParentheses, inFWParentheses, inSquareBrackets, inFWSquareBrackets;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static DayOfWeekEnclosure fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown DayOfWeekEnclosure code " + code);
        }
        return values()[code];
    }
}
