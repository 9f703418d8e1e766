/*
 * Builds validators that judge a parameter value against limits and answer true or false, or throw
 * InvalidArgumentException when the value is of the wrong kind. Range and length validators share
 * RangeValidator, which holds optional inclusive bounds. The length validator turns a string into
 * its length and asks an inner RangeValidator. The edit-mask validator turns the mask into a
 * regular expression once, at creation, and matches each value against it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * Checks a parameter value against the field's limits: a value range (a missing bound is open),
 * a range of string lengths, or an edit mask.
 */
public abstract class ValueValidator
{
    /**
     * @throws InvalidArgumentException when the value is not of the kind the validator checks
     */
    public abstract boolean isValid(FieldValue value) throws InvalidArgumentException;

    /**
     * The typed overloads keep both bounds of one value type; the bounds' order is checked when
     * the RangeValidator is built.
     */
    public static ValueValidator forRange(NumberValue min, NumberValue max) throws InvalidArgumentException
    {
        return new RangeValidator(min, max);
    }

    public static ValueValidator forRange(CurrencyValue min, CurrencyValue max) throws InvalidArgumentException
    {
        return new RangeValidator(min, max);
    }

    public static ValueValidator forRange(DateValue min, DateValue max) throws InvalidArgumentException
    {
        return new RangeValidator(min, max);
    }

    public static ValueValidator forRange(TimeValue min, TimeValue max) throws InvalidArgumentException
    {
        return new RangeValidator(min, max);
    }

    public static ValueValidator forRange(DateTimeValue min, DateTimeValue max) throws InvalidArgumentException
    {
        return new RangeValidator(min, max);
    }

    /**
     * The bounds are the shortest and longest string length allowed.
     */
    public static ValueValidator forLengthRange(NumberValue min, NumberValue max) throws InvalidArgumentException
    {
        // The bounds are compared with the string's length as a number, so with bounds 2 and 5,
        // "abc" gives 3 and is valid, and "abcdef" gives 6 and is not.
        final RangeValidator lengths = new RangeValidator(min, max);
        return new ValueValidator()
        {
            public boolean isValid(FieldValue value) throws InvalidArgumentException
            {
                if (!(value instanceof StringValue))
                    throw new InvalidArgumentException();
                String s = ((StringValue) value).getString();
                // A null string counts as length 0, so it passes only when the lower bound allows
                // 0 or is missing.
                return lengths.isValid(NumberValue.fromLong(s == null ? 0 : s.length()));
            }
        };
    }

    /**
     * Edit mask characters: 0 digit, 9 optional digit, # optional digit/space/sign, L letter, ? optional letter,
     * A letter or digit, a optional letter or digit, &amp; any character, C optional character; \ quotes the next
     * character; &lt; &gt; ! change case or alignment only; any other character stands for itself.
     */
    public static ValueValidator forEditMask(String mask) throws InvalidArgumentException
    {
        if (mask == null)
            throw new InvalidArgumentException();
        StringBuilder regex = new StringBuilder();
        // Each mask character adds one piece to the expression in order, so mask "00-L" gives
        // digit, digit, a quoted "-" and one letter.
        for (int i = 0; i < mask.length(); i++)
        {
            char c = mask.charAt(i);
            switch (c)
            {
                case '0': regex.append("[0-9]"); break;
                case '9': regex.append("[0-9]?"); break;
                case '#': regex.append("[0-9 +-]?"); break;
                case 'L': regex.append("\\p{L}"); break;
                case '?': regex.append("\\p{L}?"); break;
                case 'A': regex.append("[\\p{L}0-9]"); break;
                case 'a': regex.append("[\\p{L}0-9]?"); break;
                case '&': regex.append("."); break;
                case 'C': regex.append(".?"); break;
                // These characters add nothing, so they match no character of the value.
                case '<': case '>': case '!': break;
                case '\\':
                    // A backslash as the last mask character has nothing to quote and is refused;
                    // "\0" instead matches a literal 0.
                    if (++i >= mask.length())
                        throw new InvalidArgumentException();
                    regex.append(java.util.regex.Pattern.quote(String.valueOf(mask.charAt(i))));
                    break;
                default: regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets "&" and "C" match line breaks as well.
        final java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL);
        return new ValueValidator()
        {
            public boolean isValid(FieldValue value) throws InvalidArgumentException
            {
                if (!(value instanceof StringValue))
                    throw new InvalidArgumentException();
                String s = ((StringValue) value).getString();
                // matches() needs the whole string to fit the mask, so with "00-L", "12-x" is
                // valid while "12-" and "12-xy" are not; a null string is checked as empty.
                return pattern.matcher(s == null ? "" : s).matches();
            }
        };
    }

    private static final class RangeValidator extends ValueValidator
    {
        private final FieldValue min;
        private final FieldValue max;

        RangeValidator(FieldValue min, FieldValue max) throws InvalidArgumentException
        {
            // A lower bound above the upper one is refused at creation; equal bounds allow exactly
            // one value.
            if (min != null && max != null && min.compareTo(max, null) > 0)
                throw new InvalidArgumentException();
            this.min = min;
            this.max = max;
        }

        public boolean isValid(FieldValue value) throws InvalidArgumentException
        {
            if (value == null)
                throw new InvalidArgumentException();
            // Whichever bound is present decides the expected kind, and only numeric against
            // non-numeric is checked; with no bounds, every non-null value is valid.
            FieldValue bound = this.min != null ? this.min : this.max;
            if (bound != null && bound.getValueType().isNumeric() != value.getValueType().isNumeric())
                throw new InvalidArgumentException();
            // Both bounds are inclusive: a value equal to min or max passes.
            return (this.min == null || value.compareTo(this.min, null) >= 0)
                && (this.max == null || value.compareTo(this.max, null) <= 0);
        }
    }
}
