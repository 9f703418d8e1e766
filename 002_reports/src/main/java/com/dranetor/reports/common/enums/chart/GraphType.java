package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, PIE 1, DOUGHNUT 2, LINE 3, SCATTER 4. */
public final class GraphType extends ChartEnumValue {
    public static final GraphType DEFAULT = new GraphType(0);
    public static final GraphType PIE = new GraphType(1);
    public static final GraphType DOUGHNUT = new GraphType(2);
    public static final GraphType LINE = new GraphType(3);
    public static final GraphType SCATTER = new GraphType(4);

    private static final GraphType[] KNOWN = { DEFAULT, PIE, DOUGHNUT, LINE, SCATTER };

    private GraphType(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static GraphType fromValue(int value) {
        GraphType known = find(KNOWN, value);
        return known != null ? known : new GraphType(value);
    }
}
