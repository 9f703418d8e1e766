package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0, FALLBACK 1. */
public final class LegendLayout extends ChartEnumValue {
    public static final LegendLayout DEFAULT = new LegendLayout(0);
    public static final LegendLayout FALLBACK = new LegendLayout(1);

    private static final LegendLayout[] KNOWN = { DEFAULT, FALLBACK };

    private LegendLayout(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static LegendLayout fromValue(int value) {
        LegendLayout known = find(KNOWN, value);
        return known != null ? known : new LegendLayout(value);
    }

    /** Whether the code is one of the named constants' codes. */
    public static boolean isValid(int value) {
        return find(KNOWN, value) != null;
    }
}
