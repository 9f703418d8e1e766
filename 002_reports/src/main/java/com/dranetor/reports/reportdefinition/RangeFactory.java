package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Builds the value range of a new or edited parameter (ParameterCommand / EditParameterCommand):
 * a null bound leaves that side open.
 */
public class RangeFactory
{
    private RangeFactory()
    {
    }

    public static ValueRange create(NumberValue min, NumberValue max)
    {
        return ValueRange.createNumber(min, max);
    }

    public static ValueRange create(CurrencyValue min, CurrencyValue max)
    {
        return ValueRange.createCurrency(min, max);
    }

    public static ValueRange create(DateValue first, DateValue last)
    {
        return ValueRange.createDate(first, last);
    }

    public static ValueRange create(TimeValue first, TimeValue last)
    {
        return ValueRange.createTime(first, last);
    }

    public static ValueRange create(DateTimeValue first, DateTimeValue last)
    {
        return ValueRange.createDateTime(first, last);
    }

    /** The unbounded range of a discrete parameter of that value type. */
    public static ValueRange create(ValueType valueType)
    {
        return ValueRange.createOpen(valueType);
    }

    /** A string parameter with an edit mask: the string range carries the mask as its text (no length bounds). */
    public static ValueRange create(String mask)
    {
        return ValueRange.createWithDefault(mask);
    }

    /** A string parameter's length range. */
    public static ValueRange createRange(NumberValue minLength, NumberValue maxLength)
    {
        return ValueRange.createLength(minLength, maxLength);
    }

    public static ValueRange createBounded(NumberValue minLength, NumberValue maxLength)
    {
        return ValueRange.createLength(minLength, maxLength);
    }

    /** A boolean parameter has no range. */
    public static ValueRange createEmpty()
    {
        return ValueRange.createEmpty();
    }

    public static ValueRange createDefault()
    {
        return ValueRange.createEmpty();
    }

    /** A value fits a range of this factory when it is of a type the factory builds ranges for. */
    public boolean isValid(com.dranetor.reports.common.value.FieldValue value)
    {
        return value instanceof NumberValue || value instanceof CurrencyValue || value instanceof DateValue
            || value instanceof TimeValue || value instanceof DateTimeValue
            || value instanceof com.dranetor.reports.common.value.StringValue;
    }
}
