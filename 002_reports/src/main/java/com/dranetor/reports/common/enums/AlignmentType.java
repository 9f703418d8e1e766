package com.dranetor.reports.common.enums;

/**
 * The horizontal alignment of a paragraph or tab stop. Each constant has a code, its place in this
 * list counting from 0, which is what the saved formats keep.
 */
public enum AlignmentType {
    defaultAlignment, left, center, right, justified, decimal, top, legacyAlignment;

    public int value() {
        return ordinal();
    }

    public int getValue() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static AlignmentType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown AlignmentType code " + code);
        }
        return values()[code];
    }
}
