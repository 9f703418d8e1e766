package com.dranetor.reports.common.range;

import java.util.ArrayList;
import java.util.List;

/** A list of ranges of ints, each given by its start and end, in the order they were added. */
public class IntRangeList {
    private final List<int[]> ranges = new ArrayList<int[]>();

    public void addRange(int start, int end) {
        this.ranges.add(new int[] { start, end });
    }

    public int getStart(int i) {
        return this.ranges.get(i)[0];
    }

    public int getEnd(int i) {
        return this.ranges.get(i)[1];
    }
}
