/*
 * Wraps a byte array as a formula value: fromBytes and the constructor keep the given array,
 * getLength and getSize count a null array as 0 bytes, and sorting uses only that length, while
 * equals and hashCode go by the content.
 */
package com.dranetor.reports.common.value;

import java.util.Arrays;
import java.util.Comparator;

/** Binary data (value type BLOB). Blobs cannot be sorted; two blobs compare by length. */
public class BlobValue extends FormulaValue {
    private final byte[] bytes;

    BlobValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public static BlobValue fromBytes(byte[] bytes) {
        return new BlobValue(bytes);
    }

    public byte[] getBytes() {
        return this.bytes;
    }

    public int getLength() {
        return this.bytes == null ? 0 : this.bytes.length;
    }

    public int getSize() {
        return getLength();
    }

    public ValueType getValueType() {
        return ValueType.BLOB;
    }

    /**
     * Only lengths count here: a 3-byte blob sorts before a 5-byte one, whatever the bytes.
     */
    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Integer.compare(getLength(), ((BlobValue) other).getLength());
    }

    /**
     * The exact class must match, so an instance of a subclass never equals a BlobValue.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(this.bytes, ((BlobValue) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
