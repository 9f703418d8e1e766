package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, PERSPECTIVE_DEFAULT 1. */
public final class MarkerStyle extends ChartEnumValue {
    public static final MarkerStyle DEFAULT = new MarkerStyle(0);
    public static final MarkerStyle PERSPECTIVE_DEFAULT = new MarkerStyle(1);

    private static final MarkerStyle[] KNOWN = { DEFAULT, PERSPECTIVE_DEFAULT };

    private MarkerStyle(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static MarkerStyle fromValue(int value) {
        MarkerStyle known = find(KNOWN, value);
        return known != null ? known : new MarkerStyle(value);
    }
}
