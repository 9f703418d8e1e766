package com.dranetor.reports.common.collections;

/** A list of (key, index) pairs: an IntPairList read as keys and indexes. */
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
}
