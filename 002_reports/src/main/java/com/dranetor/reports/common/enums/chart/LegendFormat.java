package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class LegendFormat extends ChartEnumValue {
    public static final LegendFormat DEFAULT = new LegendFormat(0);

    private static final LegendFormat[] KNOWN = { DEFAULT };

    private LegendFormat(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static LegendFormat fromValue(int value) {
        LegendFormat known = find(KNOWN, value);
        return known != null ? known : new LegendFormat(value);
    }
}
