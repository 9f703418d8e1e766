package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * A value of a field. Values are immutable. compareTo orders two values the way the engine sorts
 * and groups: numbers and currencies by amount (across the two), strings with the given string
 * comparator, dates, times and date-times in time order, false before true; values of unrelated
 * types by their type codes.
 */
public abstract class FieldValue {
    public abstract ValueType getValueType();

    /** The order of this value and another one, a string comparator deciding between strings. */
    public int compareTo(FieldValue other, Comparator stringComparator) {
        if (this instanceof NumericValue && other instanceof NumericValue) {
            return Double.compare(((NumericValue) this).getDouble(), ((NumericValue) other).getDouble());
        }
        if (getClass() != other.getClass()) {
            return Integer.compare(getValueType().getCode(), other.getValueType().getCode());
        }
        return compareSameType(other, stringComparator);
    }

    /** The order of this value and one of the same class. */
    abstract int compareSameType(FieldValue other, Comparator stringComparator);

    /** The default value of a type: zero, false, the empty string, the zero date or time. */
    public static FieldValue create(ValueType type) {
        ValueType t = type.normalize();
        if (t == ValueType.CURRENCY) {
            return CurrencyValue.zero;
        }
        if (t.isNumeric()) {
            return NumberValue.zero;
        }
        if (t == ValueType.BOOLEAN) {
            return BooleanValue.FALSE;
        }
        if (t == ValueType.DATE) {
            return DateValue.fromCRDate(0);
        }
        if (t == ValueType.TIME) {
            return TimeValue.min;
        }
        if (t == ValueType.DATE_TIME) {
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(0), TimeValue.min);
        }
        if (t.isText()) {
            return StringValue.empty;
        }
        return null;
    }

    public static FieldValue fromValue(ValueType type) {
        return create(type);
    }
}
