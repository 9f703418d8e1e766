package com.dranetor.reports.common.enums;

/**
 * How a negative number is shown. Each constant has a code, its place in this list counting from
 * 0, which is what the saved formats keep.
 */
public enum NegativeType {
    none, leadingMinus, trailingMinus, bracketed;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static NegativeType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown NegativeType code " + code);
        }
        return values()[code];
    }
}
