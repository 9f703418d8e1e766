package com.dranetor.reports.common.enums;

/**
 * The reading order of text. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum ReadingOrderType {
    leftToRightOrder, rightToLeftOrder;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static ReadingOrderType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown ReadingOrderType code " + code);
        }
        return values()[code];
    }
}
