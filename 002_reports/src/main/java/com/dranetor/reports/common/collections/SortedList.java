package com.dranetor.reports.common.collections;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept in the order of its comparator by its users: indexOf and search look an element up
 * by binary search and, when it is not there, leave the index where it belongs for insertionPoint.
 */
public class SortedList {
    private final ArrayList<Object> elements = new ArrayList<Object>();
    private final Comparator comparator;
    private int insertionPoint;

    public SortedList() {
        this(null);
    }

    public SortedList(Comparator comparator) {
        this.comparator = comparator;
    }

    /** The index of an element equal to the key under the comparator, or -1. */
    public int search(Object key, Comparator c) {
        int low = 0;
        int high = this.elements.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int order = c.compare(this.elements.get(mid), key);
            if (order < 0) {
                low = mid + 1;
            } else if (order > 0) {
                high = mid - 1;
            } else {
                this.insertionPoint = mid;
                return mid;
            }
        }
        this.insertionPoint = low;
        return -1;
    }

    /** The index of an element equal to the given one under the list's comparator, or -1. */
    public int indexOf(Object element) {
        return search(element, this.comparator);
    }

    /** Where the element last looked for and not found belongs. */
    public int insertionPoint() {
        return this.insertionPoint;
    }

    /** Appends the element at the end. */
    public void add(Object element) {
        this.elements.add(element);
    }

    public void insertAt(int index, Object element) {
        this.elements.add(index, element);
    }

    public void put(int index, Object element) {
        this.elements.set(index, element);
    }

    public Object get(int index) {
        return this.elements.get(index);
    }

    public Object remove(int index) {
        return this.elements.remove(index);
    }

    public int size() {
        return this.elements.size();
    }

    public void clear() {
        this.elements.clear();
    }

    public void reserve(int capacity) {
        this.elements.ensureCapacity(capacity);
    }

    /** Drops the elements from the index on. */
    public void truncate(int size) {
        this.elements.subList(size, this.elements.size()).clear();
    }
}
