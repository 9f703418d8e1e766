package com.dranetor.reports.common;

/** Number helpers. */
public final class NumberUtil {
    private NumberUtil() {
    }

    /** The power of ten of the leading digit: 0 for 1 to 9.99, 2 for 345, -1 for 0.5; 0 for 0. */
    public static int getDecimalExponent(double value) {
        double magnitude = Math.abs(value);
        if (magnitude == 0.0 || Double.isNaN(magnitude) || Double.isInfinite(magnitude)) {
            return 0;
        }
        return (int) Math.floor(Math.log10(magnitude));
    }
}
