package com.dranetor.reports.common.enums;

/**
 * How the line spacing of a paragraph is given. Each constant has a code, its place in this list
 * counting from 0, which is what the saved formats keep.
 */
public enum LineSpacingType {
    multiple, exact;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static LineSpacingType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown LineSpacingType code " + code);
        }
        return values()[code];
    }
}
