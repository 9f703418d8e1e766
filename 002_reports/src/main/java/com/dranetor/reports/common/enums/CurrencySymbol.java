package com.dranetor.reports.common.enums;

/**
 * Whether a currency symbol is shown, and whether it stays fixed or floats next to the number.
 * Each constant has a code, its place in this list counting from 0, which is what the saved
 * formats keep.
 */
public enum CurrencySymbol {
    none, fixed, floating;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static CurrencySymbol fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown CurrencySymbol code " + code);
        }
        return values()[code];
    }
}
