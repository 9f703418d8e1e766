package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * Orders field values as FieldValue.compareTo does, strings by the given string comparator; null
 * values come first. The compare mode the callers pass for the field's type does not change the
 * order: FieldValue.compareTo already orders each type its own way.
 */
public class ValueComparator implements Comparator {
    private final Comparator stringComparator;

    public ValueComparator(Comparator stringComparator, int compareMode) {
        this.stringComparator = stringComparator;
    }

    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((FieldValue) a).compareTo((FieldValue) b, this.stringComparator);
    }
}
