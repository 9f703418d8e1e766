package com.dranetor.reports.common.enums;

/**
 * How a time shows its minutes. Each constant has a code, its place in this list counting from 0,
 * which is what the saved formats keep.
 */
public enum MinuteType {
    numericMinute, numericMinuteNoLeadingZero, noMinute;

    public int value() {
        return ordinal();
    }
}
