package com.dranetor.reports.common.value;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/** A currency amount (value type CURRENCY). */
public final class CurrencyValue extends NumericValue {
    public static final CurrencyValue zero = new CurrencyValue(0.0);

    private CurrencyValue(double value) {
        super(value);
    }

    public static CurrencyValue fromDouble(double value) {
        return new CurrencyValue(value);
    }

    /** The amount from its saved form, the amount times 100. */
    public static CurrencyValue fromScaledDouble(double scaled) {
        return new CurrencyValue(scaled / SCALE);
    }

    /** The amount written in the locale's currency format, or as a plain number. */
    public static CurrencyValue fromFormattedString(Locale locale, String text) throws ParseException {
        String s = text.trim();
        try {
            return new CurrencyValue(NumberFormat.getCurrencyInstance(locale).parse(s).doubleValue());
        } catch (ParseException e) {
            return new CurrencyValue(NumberFormat.getNumberInstance(locale).parse(s).doubleValue());
        }
    }

    public ValueType getValueType() {
        return ValueType.CURRENCY;
    }
}
