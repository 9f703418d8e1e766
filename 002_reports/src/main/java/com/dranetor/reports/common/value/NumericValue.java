package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * A number or a currency amount. Saved data keep it as the "scaled" double, the amount times 100.
 */
public abstract class NumericValue extends FormulaValue {
    static final double SCALE = 100.0;

    private final double value;

    NumericValue(double value) {
        this.value = value;
    }

    public double getDouble() {
        return this.value;
    }

    /** The amount rounded to a whole number. */
    public long getLong() {
        return Math.round(this.value);
    }

    public int getInt() {
        return (int) getLong();
    }

    public double getScaledDouble() {
        return this.value * SCALE;
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Double.compare(this.value, ((NumericValue) other).value);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Double.compare(((NumericValue) o).value, this.value) == 0;
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(this.value);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return String.valueOf(this.value);
    }
}
