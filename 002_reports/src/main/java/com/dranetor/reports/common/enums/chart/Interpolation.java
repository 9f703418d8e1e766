package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class Interpolation extends ChartEnumValue {
    public static final Interpolation DEFAULT = new Interpolation(0);

    private static final Interpolation[] KNOWN = { DEFAULT };

    private Interpolation(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static Interpolation fromValue(int value) {
        Interpolation known = find(KNOWN, value);
        return known != null ? known : new Interpolation(value);
    }
}
