package com.dranetor.reports.common.enums;

/** An alignment. */
public enum Alignment {
    DEFAULT, LEFT, right, top;

    public static final Alignment defaultAlignment = DEFAULT;

    public static final Alignment left = LEFT;
}
