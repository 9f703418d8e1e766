/*
 * Keeps pairs flat in one int array, with pair i at slots 2i and 2i+1, and size counts pairs. The
 * array doubles when it is full. Slots past size*2 can hold leftover values, so equals and
 * hashCode look only at the first size*2 slots.
 */
package com.dranetor.reports.common.collections;

import java.util.Arrays;

/** A list of pairs of ints. Two lists are equal when they hold the same pairs in the same order. */
public class IntPairList {
    private int[] pairs = new int[8];
    private int size;

    public IntPairList() {
    }

    public IntPairList(IntPairList other) {
        // Keeps at least 8 slots so that add always has room to double from. For example, 0 pairs
        // get 8 slots and 5 pairs get 10; any extra slots are filled with zeros.
        this.pairs = Arrays.copyOf(other.pairs, Math.max(8, other.size * 2));
        this.size = other.size;
    }

    public void add(int first, int second) {
        // A full array, for example 4 pairs in 8 slots, grows to 16 slots before the new pair is
        // written.
        if (this.size * 2 == this.pairs.length) {
            this.pairs = Arrays.copyOf(this.pairs, this.pairs.length * 2);
        }
        this.pairs[this.size * 2] = first;
        this.pairs[this.size * 2 + 1] = second;
        this.size++;
    }

    /** Replaces the pair at the index. */
    public void set(int index, int first, int second) {
        checkIndex(index);
        this.pairs[index * 2] = first;
        this.pairs[index * 2 + 1] = second;
    }

    public int getFirst(int index) {
        checkIndex(index);
        return this.pairs[index * 2];
    }

    public int getSecond(int index) {
        checkIndex(index);
        return this.pairs[index * 2 + 1];
    }

    private void checkIndex(int index) {
        // Checks against size rather than the array length, so leftover slots past the last pair
        // can never be read or set.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + this.size);
        }
    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public boolean equals(Object o) {
        if (!(o instanceof IntPairList)) {
            return false;
        }
        IntPairList other = (IntPairList) o;
        return this.size == other.size && Arrays.equals(Arrays.copyOf(this.pairs, this.size * 2), Arrays.copyOf(other.pairs, other.size * 2));
    }

    public int hashCode() {
        return Arrays.hashCode(Arrays.copyOf(this.pairs, this.size * 2));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < this.size; i++) {
            sb.append(i == 0 ? "" : ", ").append('(').append(getFirst(i)).append(',').append(getSecond(i)).append(')');
        }
        return sb.append(']').toString();
    }
}
