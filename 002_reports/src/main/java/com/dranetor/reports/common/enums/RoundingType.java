package com.dranetor.reports.common.enums;

/**
 * How a number is rounded: to ten-billionths (code 1) up to millions (code 17); code n rounds to
 * 10^(n - 11), so units are 11 and the code falls by one with each decimal place more.
 */
public enum RoundingType {
    toTenBillionth(1), toBillionth(2), toHundredMillionth(3), toTenMillionth(4), toMillionth(5), toHundredThousandth(6), toTenThousandth(7), toThousandth(8), toHundredth(9), toTenth(10), toUnit(11),
    toTen(12), toHundred(13), toThousand(14), toTenThousand(15), toHundredThousand(16), toMillion(17);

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

    /** Rounding to the given number of decimals, -6 to 10: 0 is toUnit, 2 toHundredth, -1 toTen. */
    public static RoundingType fromNDecimals(int decimals) {
        return fromInt(toUnit.code - decimals);
    }

    /** The number of decimals the rounding keeps: 0 for toUnit, 2 for toHundredth. */
    public int toNDecimals() {
        return toUnit.code - this.code;
    }
}
