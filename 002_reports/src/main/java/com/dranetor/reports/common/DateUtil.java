package com.dranetor.reports.common;

import com.dranetor.reports.common.value.DateValue;

/** Positions of a date within the week (Sunday first) and within two-week periods. */
public final class DateUtil {
    /** 31 December 1899, a Sunday: the first day of the first two-week period. */
    private static final int PERIOD_START = DateValue.getCRDate(DateValue.fromYMD(1899, 12, 31));

    private DateUtil() {
    }

    /** 1 for Sunday to 7 for Saturday. */
    public static int getDayOfWeek(DateValue date) {
        return Math.floorMod(date.getCRDate() - PERIOD_START, 7) + 1;
    }

    /** 1 to 14: the day within the two-week periods counted from 31 December 1899. */
    public static int getDayOfTwoWeekPeriod(DateValue date) {
        return Math.floorMod(date.getCRDate() - PERIOD_START, 14) + 1;
    }
}
