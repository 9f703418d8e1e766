package com.dranetor.reports.common.enums;

/**
 * How a date shows its era. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum EraType {
    shortEra, longEra, noEra;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static EraType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown EraType code " + code);
        }
        return values()[code];
    }
}
