package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, PERSPECTIVE_DEFAULT 1. */
public final class DisplayMode extends ChartEnumValue {
    public static final DisplayMode DEFAULT = new DisplayMode(0);
    public static final DisplayMode PERSPECTIVE_DEFAULT = new DisplayMode(1);

    private static final DisplayMode[] KNOWN = { DEFAULT, PERSPECTIVE_DEFAULT };

    private DisplayMode(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static DisplayMode fromValue(int value) {
        DisplayMode known = find(KNOWN, value);
        return known != null ? known : new DisplayMode(value);
    }
}
