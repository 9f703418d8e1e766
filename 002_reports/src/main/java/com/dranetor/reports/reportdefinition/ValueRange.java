package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidValueException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * The values a parameter accepts: a value type with optional lower and upper bounds (null =
 * open), or, for a string parameter without bounds, its default text. For a string parameter the
 * bounds are numbers (the length limits).
 */
public class ValueRange
{
    private final ValueType valueType;
    private final FieldValue min;
    private final FieldValue max;
    private final String defaultText;

    private ValueRange(ValueType valueType, FieldValue min, FieldValue max, String defaultText)
    {
        this.valueType = valueType;
        this.min = min;
        this.max = max;
        this.defaultText = defaultText;
    }

    /** Bounds where the lower one is above the upper one are refused. */
    private static ValueRange bounded(ValueType type, FieldValue min, FieldValue max) throws InvalidValueException
    {
        if(min != null && max != null && min.compareTo(max, null) > 0)
            throw new InvalidValueException();
        return new ValueRange(type, min, max, null);
    }

    public static ValueRange create(NumberValue min, NumberValue max) throws InvalidValueException
    {
        return bounded(ValueType.NUMBER, min, max);
    }

    public static ValueRange create(CurrencyValue min, CurrencyValue max) throws InvalidValueException
    {
        return bounded(ValueType.CURRENCY, min, max);
    }

    public static ValueRange create(DateValue min, DateValue max) throws InvalidValueException
    {
        return bounded(ValueType.DATE, min, max);
    }

    public static ValueRange create(TimeValue min, TimeValue max) throws InvalidValueException
    {
        return bounded(ValueType.TIME, min, max);
    }

    public static ValueRange create(DateTimeValue min, DateTimeValue max) throws InvalidValueException
    {
        return bounded(ValueType.DATE_TIME, min, max);
    }

    /** A string parameter limited by its length. */
    public static ValueRange createForString(NumberValue minLength, NumberValue maxLength) throws InvalidValueException
    {
        return bounded(ValueType.STRING, minLength, maxLength);
    }

    /** A string parameter without limits, with its default text. */
    public static ValueRange createWithDefault(String defaultText)
    {
        return new ValueRange(ValueType.STRING, null, null, defaultText);
    }

    /** A boolean parameter: no bounds. */
    public static ValueRange createEmpty()
    {
        return new ValueRange(ValueType.BOOLEAN, null, null, null);
    }

    public static ValueRange createNumber(NumberValue min, NumberValue max)
    {
        return new ValueRange(ValueType.NUMBER, min, max, null);
    }

    public static ValueRange createCurrency(CurrencyValue min, CurrencyValue max)
    {
        return new ValueRange(ValueType.CURRENCY, min, max, null);
    }

    public static ValueRange createDate(DateValue min, DateValue max)
    {
        return new ValueRange(ValueType.DATE, min, max, null);
    }

    public static ValueRange createTime(TimeValue min, TimeValue max)
    {
        return new ValueRange(ValueType.TIME, min, max, null);
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public FieldValue getMin()
    {
        return min;
    }

    public FieldValue getMax()
    {
        return max;
    }

    public String getDefaultText()
    {
        return defaultText;
    }
    // --- the ranges RangeFactory builds for the parameter commands ---

    public static ValueRange createDateTime(DateTimeValue min, DateTimeValue max)
    {
        return new ValueRange(ValueType.DATE_TIME, min, max, null);
    }

    /** A string parameter's length range (no check of the bounds' order). */
    public static ValueRange createLength(NumberValue minLength, NumberValue maxLength)
    {
        return new ValueRange(ValueType.STRING, minLength, maxLength, null);
    }

    /** An unbounded range of a value type. */
    public static ValueRange createOpen(ValueType type)
    {
        return new ValueRange(type, null, null, null);
    }
}
