package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class GridType extends ChartEnumValue {
    public static final GridType DEFAULT = new GridType(0);

    private static final GridType[] KNOWN = { DEFAULT };

    private GridType(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static GridType fromValue(int value) {
        GridType known = find(KNOWN, value);
        return known != null ? known : new GridType(value);
    }
}
