package com.dranetor.reports.common.enums;

/** Which parts of a date-time are shown, and in which order. */
public enum DateTimeOrder {
    dateThenTime(0), timeThenDate(1), dateOnly(2), timeOnly(3);

    private final int code;

    private DateTimeOrder(int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }

    /** The constant of a code; an unknown code is an error. */
    public static DateTimeOrder fromInt(int code) {
        for (DateTimeOrder c : values()) {
            if (c.code == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown DateTimeOrder code " + code);
    }
}
