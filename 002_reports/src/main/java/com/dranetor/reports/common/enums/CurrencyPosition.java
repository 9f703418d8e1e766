package com.dranetor.reports.common.enums;

/**
 * Where the currency symbol goes relative to the number and its negative sign. Each constant has a
 * code, its place in this list counting from 0, which is what the saved formats keep.
 */
public enum CurrencyPosition {
    leadingCurrencyInsideNegative, leadingCurrencyOutsideNegative, trailingCurrencyInsideNegative, trailingCurrencyOutsideNegative;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static CurrencyPosition fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown CurrencyPosition code " + code);
        }
        return values()[code];
    }
}
