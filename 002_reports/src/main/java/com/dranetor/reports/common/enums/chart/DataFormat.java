package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class DataFormat extends ChartEnumValue {
    public static final DataFormat DEFAULT = new DataFormat(0);

    private static final DataFormat[] KNOWN = { DEFAULT };

    private DataFormat(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static DataFormat fromValue(int value) {
        DataFormat known = find(KNOWN, value);
        return known != null ? known : new DataFormat(value);
    }
}
