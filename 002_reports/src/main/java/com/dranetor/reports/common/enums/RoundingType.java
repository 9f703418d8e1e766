package com.dranetor.reports.common.enums;

/**
 * How a number is rounded: to ten-billionths (code 1) up to units (code 11); the code falls by one
 * with each decimal place more.
 */
public enum RoundingType {
    toTenBillionth(1), toBillionth(2), toHundredMillionth(3), toTenMillionth(4), toMillionth(5), toHundredThousandth(6), toTenThousandth(7), toThousandth(8), toHundredth(9), toTenth(10), toUnit(11);

    private final int code;

    private RoundingType(int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }

    /** The constant of a code; an unknown code is an error. */
    public static RoundingType fromInt(int code) {
        for (RoundingType c : values()) {
            if (c.code == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown RoundingType code " + code);
    }

    /** Rounding to the given number of decimals, 0 to 10: 0 is toUnit, 2 toHundredth. */
    public static RoundingType fromNDecimals(int decimals) {
        return fromInt(toUnit.code - decimals);
    }

    /** The number of decimals the rounding keeps: 0 for toUnit, 2 for toHundredth. */
    public int toNDecimals() {
        return toUnit.code - this.code;
    }
}
