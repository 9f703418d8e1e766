package com.dranetor.reports.common.enums;

/**
 * How a report's pages are laid out. Each constant has a code, its place in this list counting
 * from 0, which is what the saved formats keep.
 */
public enum PageLayoutKind {
    STANDARD, FORM, FIXED;

    public int getCode() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static PageLayoutKind fromCode(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown PageLayoutKind code " + code);
        }
        return values()[code];
    }
}
