package com.dranetor.reports.common;

/** Tests of bit flags held in an int. */
public final class BitFlags {
    private BitFlags() {
    }

    /** Whether any bit of the mask is set in the flags. */
    public static boolean isSet(int flags, int mask) {
        return (flags & mask) != 0;
    }
}
