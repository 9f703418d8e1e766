/*
 * Wraps a Java string, which may be null, as a value of type STRING; equality, hashing, length and
 * ordering all treat a null string as a value of its own rather than failing on it.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;

/** A string (value type STRING). */
public final class StringValue extends FormulaValue {
    public static final StringValue empty = new StringValue("");

    private final String value;

    private StringValue(String value) {
        this.value = value;
    }

    public static StringValue fromString(String value) {
        return new StringValue(value);
    }

    public String getString() {
        return this.value;
    }

    public int getLength() {
        // A null string counts as length 0, the same as the shared empty instance.
        return this.value == null ? 0 : this.value.length();
    }

    public ValueType getValueType() {
        return ValueType.STRING;
    }

    /** With no comparator, strings compare by their characters; a null string comes first. */
    int compareSameType(FieldValue other, Comparator stringComparator) {
        String a = this.value;
        String b = ((StringValue) other).value;
        if (a == null || b == null) {
            // Both null gives 0, null against "x" gives -1 and "x" against null gives 1, so the
            // comparator is never handed a null.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return stringComparator == null ? a.compareTo(b) : stringComparator.compare(a, b);
    }

    public boolean equals(Object o) {
        if (!(o instanceof StringValue)) {
            return false;
        }
        String b = ((StringValue) o).value;
        return this.value == null ? b == null : this.value.equals(b);
    }

    public int hashCode() {
        // Hashing null to 0 keeps hashCode consistent with equals, which treats two null strings
        // as equal.
        return this.value == null ? 0 : this.value.hashCode();
    }

    public String toString() {
        // Returns the raw string, so this is null when the value is null.
        return this.value;
    }
}
