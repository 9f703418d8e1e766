package com.dranetor.reports.common.util;

/** An int that a method can set for its caller. */
public final class IntHolder {
    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
