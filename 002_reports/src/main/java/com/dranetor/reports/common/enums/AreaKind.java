package com.dranetor.reports.common.enums;

/**
 * The kind of an area (pair) of a report: 1 page, 2 report, 3 group, 4 detail; 0 none (callers also
 * call it AreaType and AreaPairKind and pass its values between those names).
 */
public enum AreaKind {
    NONE(0), PAGE(1), REPORT(2), GROUP(3), DETAIL(4);

    private final int code;

    private AreaKind(int code) {
        this.code = code;
    }

    public static final AreaKind reportArea = REPORT;

    public static final AreaKind groupArea = GROUP;

    public int getCode() {
        return this.code;
    }

    public int getValue() {
        return this.code;
    }

    public int intValue() {
        return this.code;
    }

    /** The constant of a code; an unknown code is an error. */
    public static AreaKind fromValue(int code) {
        for (AreaKind c : values()) {
            if (c.code == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown AreaKind code " + code);
    }
}
