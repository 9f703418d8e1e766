package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class SliceFormat extends ChartEnumValue {
    public static final SliceFormat DEFAULT = new SliceFormat(0);

    private static final SliceFormat[] KNOWN = { DEFAULT };

    private SliceFormat(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static SliceFormat fromValue(int value) {
        SliceFormat known = find(KNOWN, value);
        return known != null ? known : new SliceFormat(value);
    }

    /** Whether the code is one of the named constants' codes. */
    public static boolean isValid(int value) {
        return find(KNOWN, value) != null;
    }
}
