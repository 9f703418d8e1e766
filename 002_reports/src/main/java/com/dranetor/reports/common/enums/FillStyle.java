package com.dranetor.reports.common.enums;

import java.util.HashMap;
import java.util.Map;

/** The fill style of a box, by its code. There is one FillStyle per code, so they compare by identity. */
public final class FillStyle {
    private static final Map<Integer, FillStyle> BY_CODE = new HashMap<Integer, FillStyle>();

    private final int code;

    private FillStyle(int code) {
        this.code = code;
    }

    public static synchronized FillStyle fromInt(int code) {
        FillStyle style = BY_CODE.get(Integer.valueOf(code));
        if (style == null) {
            style = new FillStyle(code);
            BY_CODE.put(Integer.valueOf(code), style);
        }
        return style;
    }

    public int value() {
        return this.code;
    }

    public String toString() {
        return "FillStyle(" + this.code + ")";
    }
}
