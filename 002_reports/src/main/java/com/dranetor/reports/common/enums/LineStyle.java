package com.dranetor.reports.common.enums;

/**
 * The line style of a border or line: none, single, double, dashed or dotted. Each constant has a
 * code, its place in this list counting from 0, which is what the saved formats keep.
 */
public enum LineStyle {
    noLine, singleLine, doubleLine, dashedLine, dottedLine;

    public int value() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static LineStyle fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown LineStyle code " + code);
        }
        return values()[code];
    }
}
