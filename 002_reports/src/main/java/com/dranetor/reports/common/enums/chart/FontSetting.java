package com.dranetor.reports.common.enums.chart;

/** A chart setting (see ChartEnumValue): DEFAULT 0. */
public final class FontSetting extends ChartEnumValue {
    public static final FontSetting DEFAULT = new FontSetting(0);

    private static final FontSetting[] KNOWN = { DEFAULT };

    private FontSetting(int value) {
        super(value);
    }

    /** The setting of a saved code. */
    public static FontSetting fromValue(int value) {
        FontSetting known = find(KNOWN, value);
        return known != null ? known : new FontSetting(value);
    }
}
