package com.dranetor.reports.common.sort;

import com.dranetor.reports.common.collections.IntPairList;

/** A sort order of a crosstab: (direction, field index) pairs. */
public class SortOrder extends IntPairList {
    public int getDirection(int i) {
        return getFirst(i);
    }

    public int getFieldIndex(int i) {
        return getSecond(i);
    }
}
