package com.dranetor.reports.common;

import java.util.Arrays;

/** An immutable list of group levels by index; an index never set has level 0. */
public final class GroupLevels {
    public static final GroupLevels EMPTY = new GroupLevels(new int[0]);

    private final int[] levels;

    private GroupLevels(int[] levels) {
        this.levels = levels;
    }

    /** These levels with the one at the index replaced. */
    public GroupLevels withLevel(int index, int level) {
        int[] copy = Arrays.copyOf(this.levels, Math.max(this.levels.length, index + 1));
        copy[index] = level;
        return new GroupLevels(copy);
    }

    public int getLevel(int index) {
        return index < this.levels.length ? this.levels[index] : 0;
    }
}
