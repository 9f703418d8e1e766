package com.dranetor.reports.common.value;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time of day (value type TIME), kept in nanoseconds since midnight. The "CR time" is the whole
 * seconds since midnight, -1 standing for no time. Java dates of a TimeValue lie on 1 January 1970 UTC.
 */
public final class TimeValue extends FormulaValue {
    private static final long NANOS_PER_SECOND = 1000000000L;
    private static final long SECONDS_PER_DAY = 24L * 60 * 60;

    public static final TimeValue min = new TimeValue(0L);
    public static final TimeValue max = new TimeValue(SECONDS_PER_DAY * NANOS_PER_SECOND - 1);

    private final long nanos;

    private TimeValue(long nanos) {
        this.nanos = nanos;
    }

    public static TimeValue fromCRTime(long seconds) {
        return new TimeValue(seconds * NANOS_PER_SECOND);
    }

    public static TimeValue fromHMS(int hours, int minutes, double seconds) {
        return new TimeValue((hours * 3600L + minutes * 60L) * NANOS_PER_SECOND + Math.round(seconds * NANOS_PER_SECOND));
    }

    public static TimeValue fromHMSN(int hours, int minutes, int seconds, long nanos) {
        return new TimeValue((hours * 3600L + minutes * 60L + seconds) * NANOS_PER_SECOND + nanos);
    }

    /** The whole seconds since midnight; -1 for none. */
    public static int getCRTime(TimeValue time) {
        return time == null ? -1 : time.getWholeSecondsOfDay();
    }

    /** The fraction of the day. */
    public static double To1900Format(TimeValue time) {
        return time.nanos / (double) (SECONDS_PER_DAY * NANOS_PER_SECOND);
    }

    /** The time written in the locale's short, medium or long time format; null if none fits. */
    public static TimeValue fromFormattedString(Locale locale, String text) {
        int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG };
        for (int style : styles) {
            DateFormat format = DateFormat.getTimeInstance(style, locale);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date parsed = format.parse(text.trim());
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.setTime(parsed);
                return fromHMS(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            } catch (ParseException e) {
                // try the next style
            }
        }
        return null;
    }

    private int getWholeSecondsOfDay() {
        return (int) Math.floorDiv(this.nanos, NANOS_PER_SECOND);
    }

    public int getCRTime() {
        return getWholeSecondsOfDay();
    }

    public int getHours() {
        return getWholeSecondsOfDay() / 3600;
    }

    public int getMinutes() {
        return getWholeSecondsOfDay() / 60 % 60;
    }

    /** The seconds within the minute, with their fraction. */
    public double getSeconds() {
        return getWholeSecondsOfDay() % 60 + (this.nanos % NANOS_PER_SECOND) / (double) NANOS_PER_SECOND;
    }

    public int getWholeSeconds() {
        return getWholeSecondsOfDay() % 60;
    }

    public long getTimeInNs() {
        return this.nanos;
    }

    /** The nanoseconds within the second. */
    public long getNanoseconds() {
        return this.nanos % NANOS_PER_SECOND;
    }

    /** The current time of day. */
    public static TimeValue now() {
        java.time.LocalTime time = java.time.LocalTime.now();
        return fromHMSN(time.getHour(), time.getMinute(), time.getSecond(), time.getNano());
    }

    public Date getJavaDate() {
        return new Date(this.nanos / 1000000L);
    }

    public ValueType getValueType() {
        return ValueType.TIME;
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Long.compare(this.nanos, ((TimeValue) other).nanos);
    }

    public boolean equals(Object o) {
        return o instanceof TimeValue && ((TimeValue) o).nanos == this.nanos;
    }

    public int hashCode() {
        return (int) (this.nanos ^ (this.nanos >>> 32));
    }

    public String toString() {
        return getHours() + ":" + getMinutes() + ":" + getSeconds();
    }
}
