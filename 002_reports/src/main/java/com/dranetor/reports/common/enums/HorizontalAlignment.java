package com.dranetor.reports.common.enums;

/**
 * The horizontal alignment of an object's content; codes 0 to 4. Each constant has a code, its
 * place in this list counting from 0, which is what the saved formats keep.
 */
public enum HorizontalAlignment {
    DEFAULT, LEFT, CENTER, RIGHT, JUSTIFIED;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static HorizontalAlignment fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown HorizontalAlignment code " + code);
        }
        return values()[code];
    }
}
