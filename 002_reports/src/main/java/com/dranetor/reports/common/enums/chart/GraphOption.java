package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class GraphOption extends ChartEnumValue {
    public static final GraphOption DEFAULT = new GraphOption(0);

    private static final GraphOption[] KNOWN = { DEFAULT };

    private GraphOption(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static GraphOption fromValue(int value) {
        GraphOption known = find(KNOWN, value);
        return known != null ? known : new GraphOption(value);
    }
}
