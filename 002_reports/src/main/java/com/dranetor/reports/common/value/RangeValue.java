package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * A range of values between a start and an end value, each end included or not. A missing end
 * (null) leaves the range open on that side. Ranges compare by their start values.
 */
public final class RangeValue extends FormulaValue {
    private final FormulaValue start;
    private final FormulaValue end;
    private final boolean includeStart;
    private final boolean includeEnd;

    private RangeValue(FormulaValue start, FormulaValue end, boolean includeStart, boolean includeEnd) {
        this.start = start;
        this.end = end;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    public static RangeValue fromStartAndEndValues(FormulaValue start, FormulaValue end, boolean includeStart, boolean includeEnd) {
        return new RangeValue(start, end, includeStart, includeEnd);
    }

    public FormulaValue getStartValue() {
        return this.start;
    }

    public FormulaValue getEndValue() {
        return this.end;
    }

    public boolean getIncludeStart() {
        return this.includeStart;
    }

    public boolean getIncludeEnd() {
        return this.includeEnd;
    }

    /** The type of the values in the range. */
    public ValueType getValueType() {
        FormulaValue bound = this.start != null ? this.start : this.end;
        return bound == null ? ValueType.NONE : bound.getValueType();
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        RangeValue o = (RangeValue) other;
        if (this.start == null || o.start == null) {
            return this.start == null ? (o.start == null ? 0 : -1) : 1;
        }
        return this.start.compareTo(o.start, stringComparator);
    }
}
