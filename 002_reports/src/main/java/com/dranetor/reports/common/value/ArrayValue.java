package com.dranetor.reports.common.value;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A list of values, such as the current values of a parameter that takes several. */
public final class ArrayValue extends FormulaValue {
    private final List<FormulaValue> values;

    private ArrayValue(List<FormulaValue> values) {
        this.values = values;
    }

    /** An array of the values of the list. */
    public static ArrayValue fromList(List values) {
        return new ArrayValue(copy(values));
    }

    /** An array whose elements may be single values and ranges of values mixed. */
    public static ArrayValue fromMixedRangeList(List values) {
        return new ArrayValue(copy(values));
    }

    private static List<FormulaValue> copy(List values) {
        List<FormulaValue> list = new ArrayList<FormulaValue>();
        for (Object value : values) {
            list.add((FormulaValue) value);
        }
        return list;
    }

    public int getLength() {
        return this.values.size();
    }

    public FormulaValue get(int index) {
        return this.values.get(index);
    }

    public ValueType getValueType() {
        return ValueType.ARRAY;
    }

    /** Element by element; a shorter array that matches the start of a longer one comes first. */
    int compareSameType(FieldValue other, Comparator stringComparator) {
        ArrayValue o = (ArrayValue) other;
        int n = Math.min(getLength(), o.getLength());
        for (int i = 0; i < n; i++) {
            int c = get(i).compareTo(o.get(i), stringComparator);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(getLength(), o.getLength());
    }
}
