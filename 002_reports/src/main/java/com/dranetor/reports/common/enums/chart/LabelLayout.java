package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, PERSPECTIVE_DEFAULT 1. */
public final class LabelLayout extends ChartEnumValue {
    public static final LabelLayout DEFAULT = new LabelLayout(0);
    public static final LabelLayout PERSPECTIVE_DEFAULT = new LabelLayout(1);

    private static final LabelLayout[] KNOWN = { DEFAULT, PERSPECTIVE_DEFAULT };

    private LabelLayout(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static LabelLayout fromValue(int value) {
        LabelLayout known = find(KNOWN, value);
        return known != null ? known : new LabelLayout(value);
    }
}
