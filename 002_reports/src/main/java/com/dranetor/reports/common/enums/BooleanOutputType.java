package com.dranetor.reports.common.enums;

/**
 * How a boolean is shown: True/False, T/F, Yes/No, Y/N or 1/0. Each constant has a code, its place
 * in this list counting from 0, which is what the saved formats keep.
 */
public enum BooleanOutputType {
    trueOrFalse, tOrF, yesOrNo, yOrN, oneOrZero;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static BooleanOutputType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown BooleanOutputType code " + code);
        }
        return values()[code];
    }
}
