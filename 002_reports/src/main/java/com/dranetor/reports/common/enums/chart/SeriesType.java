package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class SeriesType extends ChartEnumValue {
    public static final SeriesType DEFAULT = new SeriesType(0);

    private static final SeriesType[] KNOWN = { DEFAULT };

    private SeriesType(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static SeriesType fromValue(int value) {
        SeriesType known = find(KNOWN, value);
        return known != null ? known : new SeriesType(value);
    }
}
