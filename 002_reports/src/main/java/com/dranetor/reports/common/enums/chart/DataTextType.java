package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class DataTextType extends ChartEnumValue {
    public static final DataTextType DEFAULT = new DataTextType(0);

    private static final DataTextType[] KNOWN = { DEFAULT };

    private DataTextType(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static DataTextType fromValue(int value) {
        DataTextType known = find(KNOWN, value);
        return known != null ? known : new DataTextType(value);
    }
}
