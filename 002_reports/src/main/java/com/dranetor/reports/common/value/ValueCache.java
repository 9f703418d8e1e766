package com.dranetor.reports.common.value;

/** The cached values of a layout level, for the group index it is set to, in the layout's context. */
public class ValueCache {
    private final Object context;
    private int index;

    public ValueCache(Object context) {
        this.context = context;
    }

    /** Keys the cache by the group index. */
    public void setIndex(int index) {
        this.index = index;
    }
}
