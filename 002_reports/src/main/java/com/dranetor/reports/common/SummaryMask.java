package com.dranetor.reports.common;

import java.util.BitSet;

/** One flag per record of a group, telling which records have their summaries. */
public final class SummaryMask {
    private final BitSet bits;

    public SummaryMask(int size) {
        this.bits = new BitSet(size);
    }

    public void set(int index) {
        this.bits.set(index);
    }

    public void clear(int index) {
        this.bits.clear(index);
    }

    public boolean isSet(int index) {
        return this.bits.get(index);
    }
}
