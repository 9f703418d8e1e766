package com.dranetor.reports.common.enums;

/**
 * The grouping conditions of a date-time field: codes 0 to 7 are the date conditions (daily,
 * weekly, ...) and codes 8 to 11 the time conditions (by second, by minute, ...), in the order the
 * date and time fields number them on their own.
 */
public final class DateTimeCondition {
    private static final int DATE_CONDITION_COUNT = 8;

    private DateTimeCondition() {
    }

    /** The date field's condition of a date-time condition 0 to 7. */
    public static int toDateCondition(int dateTimeCondition) {
        return dateTimeCondition;
    }

    /** The time field's condition of a date-time condition 8 to 11. */
    public static int toTimeCondition(int dateTimeCondition) {
        return dateTimeCondition - DATE_CONDITION_COUNT;
    }
}
