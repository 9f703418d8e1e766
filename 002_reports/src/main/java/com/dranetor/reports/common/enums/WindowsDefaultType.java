package com.dranetor.reports.common.enums;

/**
 * Which of the system's date formats a date uses. Each constant has a code, its place in this list
 * counting from 0, which is what the saved formats keep.
 */
public enum WindowsDefaultType {
    useWindowsLongDate, useWindowsShortDate, notUsingWindowsDefaults;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static WindowsDefaultType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown WindowsDefaultType code " + code);
        }
        return values()[code];
    }
}
