/*
 * Wraps a plain double as a value of type NUMBER; the private constructor leaves the static
 * factories as the only way to build one, and the shared zero instance covers the common 0.0 case.
 */
package com.dranetor.reports.common.value;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/** A number (value type NUMBER). */
public final class NumberValue extends NumericValue {
    public static final NumberValue zero = new NumberValue(0.0);

    private NumberValue(double value) {
        super(value);
    }

    public static NumberValue fromDouble(double value) {
        return new NumberValue(value);
    }

    public static NumberValue fromLong(long value) {
        return new NumberValue(value);
    }

    /** The number from its saved form, the amount times 100. */
    public static NumberValue fromScaledDouble(double scaled) {
        // The saved form is divided back by SCALE, so a stored 1234.0 becomes 12.34.
        return new NumberValue(scaled / SCALE);
    }

    /** The number written in the locale's number format. */
    public static NumberValue fromFormattedString(Locale locale, String text) throws ParseException {
        return new NumberValue(NumberFormat.getNumberInstance(locale).parse(text.trim()).doubleValue());
    }

    public boolean isIntegerValue() {
        // Infinity must be excluded because rint leaves it unchanged; NaN fails the equality test,
        // so 3.0 counts as an integer while 3.5 and NaN do not.
        return getDouble() == Math.rint(getDouble()) && !Double.isInfinite(getDouble());
    }

    public ValueType getValueType() {
        return ValueType.NUMBER;
    }
}
