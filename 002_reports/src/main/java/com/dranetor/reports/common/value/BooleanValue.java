/*
 * Holds a boolean with only two instances: the constructor is private, so fromBoolean and
 * fromFormattedString hand out TRUE or FALSE and never make new ones. Comparison puts false before
 * true.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;
import java.util.Locale;

/** A boolean (value type BOOLEAN); false sorts before true. */
public final class BooleanValue extends FormulaValue {
    public static final BooleanValue TRUE = new BooleanValue(true);
    public static final BooleanValue FALSE = new BooleanValue(false);

    private final boolean value;

    private BooleanValue(boolean value) {
        this.value = value;
    }

    public static BooleanValue fromBoolean(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** "true"/"false" in any case, or "yes"/"no"; anything else gives null. */
    public static BooleanValue fromFormattedString(Locale locale, String text) {
        // The text is trimmed and lowercased by the given locale's rules, or by Locale.ROOT when
        // it is null, so " Yes " gives TRUE.
        String s = text.trim().toLowerCase(locale == null ? Locale.ROOT : locale);
        if (s.equals("true") || s.equals("yes")) {
            return TRUE;
        }
        if (s.equals("false") || s.equals("no")) {
            return FALSE;
        }
        // Any other word, such as "1", "0" or an empty string after trimming, gives null rather
        // than an exception.
        return null;
    }

    public boolean getBoolean() {
        return this.value;
    }

    public ValueType getValueType() {
        return ValueType.BOOLEAN;
    }

    /**
     * Boolean.compare counts false as lower, so false sorts first.
     */
    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Boolean.compare(this.value, ((BooleanValue) other).value);
    }

    public String toString() {
        return String.valueOf(this.value);
    }
}
