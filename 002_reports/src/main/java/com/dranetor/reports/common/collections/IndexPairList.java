package com.dranetor.reports.common.collections;

/**
 * A list of (key, index) pairs: an IntPairList read as keys and indexes. A crosstab group's sort
 * order is one: (direction, field index) pairs.
 */
public class IndexPairList extends IntPairList {
    public IndexPairList() {
    }

    public IndexPairList(IntPairList other) {
        super(other);
    }

    public int getKey(int i) {
        return getFirst(i);
    }

    public int getIndex(int i) {
        return getSecond(i);
    }

    public int getDirection(int i) {
        return getKey(i);
    }

    public int getFieldIndex(int i) {
        return getIndex(i);
    }
}
