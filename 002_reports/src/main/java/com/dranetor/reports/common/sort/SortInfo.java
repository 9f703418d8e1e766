package com.dranetor.reports.common.sort;

import com.dranetor.reports.common.collections.IntPairList;

/** How a crosstab group is sorted: its (direction, sort index) pairs. */
public class SortInfo extends IntPairList {
    public SortInfo() {
    }

    public SortInfo(IntPairList other) {
        super(other);
    }
}
