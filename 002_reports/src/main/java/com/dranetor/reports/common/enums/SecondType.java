package com.dranetor.reports.common.enums;

/**
 * How a time shows its seconds. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum SecondType {
    numericSecond, numericSecondNoLeadingZero, noSecond;

    public int value() {
        return ordinal();
    }
}
