package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, PERSPECTIVE_DEFAULT 1. */
public final class ColorMode extends ChartEnumValue {
    public static final ColorMode DEFAULT = new ColorMode(0);
    public static final ColorMode PERSPECTIVE_DEFAULT = new ColorMode(1);

    private static final ColorMode[] KNOWN = { DEFAULT, PERSPECTIVE_DEFAULT };

    private ColorMode(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static ColorMode fromValue(int value) {
        ColorMode known = find(KNOWN, value);
        return known != null ? known : new ColorMode(value);
    }
}
