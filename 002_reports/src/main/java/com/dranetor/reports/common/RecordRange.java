package com.dranetor.reports.common;

import java.util.Arrays;

/**
 * The group levels of a range of records, by index (an immutable list; an index never set has
 * level 0). The summary cache keeps them for its range and the detail section saves and restores them.
 */
public final class RecordRange {
    public static final RecordRange EMPTY = new RecordRange(new int[0]);

    private final int[] levels;

    private RecordRange(int[] levels) {
        this.levels = levels;
    }

    /** These levels with the one at the index replaced. */
    public RecordRange withLevel(int index, int level) {
        int[] copy = Arrays.copyOf(this.levels, Math.max(this.levels.length, index + 1));
        copy[index] = level;
        return new RecordRange(copy);
    }

    public int getLevel(int index) {
        return index < this.levels.length ? this.levels[index] : 0;
    }
}
