package com.dranetor.reports.common.enums.chart;

/**
 * A chart setting saved as an int code. The named constants of each setting have the codes of
 * their places in its list counting from 0; any other code read from a saved chart is kept as it is
 * (it belongs to the chart renderer) and written back unchanged.
 */
public abstract class ChartEnumValue {
    private final int value;

    ChartEnumValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /** The named constant of the code, or null. */
    static <T extends ChartEnumValue> T find(T[] known, int value) {
        for (T constant : known) {
            if (constant.getValue() == value) {
                return constant;
            }
        }
        return null;
    }

    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((ChartEnumValue) other).value == this.value;
    }

    public int hashCode() {
        return this.value;
    }

    public String toString() {
        return getClass().getSimpleName() + "(" + this.value + ")";
    }
}
