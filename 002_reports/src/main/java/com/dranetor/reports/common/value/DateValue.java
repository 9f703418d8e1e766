package com.dranetor.reports.common.value;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date (value type DATE), kept as its day number (the "CR date"): day 1 is 1 January of the year 1
 * in the Gregorian calendar, and -1 stands for no date. Java dates of a DateValue are midnight UTC.
 * The "1900 format" is the spreadsheet serial day: day 0 is 30 December 1899.
 */
public final class DateValue extends FormulaValue {
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    /** The epoch day (days from 1970-01-01) of day 0 of the day numbers. */
    private static final long EPOCH_DAY_OF_DAY_ZERO = java.time.LocalDate.of(1, 1, 1).toEpochDay() - 1;
    private static final int DAY_OF_1899_12_30 = (int) (java.time.LocalDate.of(1899, 12, 30).toEpochDay() - EPOCH_DAY_OF_DAY_ZERO);

    private final int crDate;

    private DateValue(int crDate) {
        this.crDate = crDate;
    }

    public static DateValue fromCRDate(long crDate) {
        return new DateValue((int) crDate);
    }

    public static DateValue fromYMD(int year, int month, int day) {
        return new DateValue((int) (java.time.LocalDate.of(year, month, day).toEpochDay() - EPOCH_DAY_OF_DAY_ZERO));
    }

    /** Today's date. */
    public static DateValue now() {
        java.time.LocalDate today = java.time.LocalDate.now();
        return fromYMD(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
    }

    /** The day number of a date; -1 for none. */
    public static int getCRDate(DateValue date) {
        return date == null ? -1 : date.crDate;
    }

    public static int To1900Format(DateValue date) {
        return date.crDate - DAY_OF_1899_12_30;
    }

    public static DateValue From1900Format(int serialDay) {
        return new DateValue(serialDay + DAY_OF_1899_12_30);
    }

    /** The date written in the locale's short, medium or long date format; null if none fits. */
    public static DateValue fromFormattedString(Locale locale, String text) {
        Date parsed = parse(locale, text.trim(), new int[] { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG });
        if (parsed == null) {
            return null;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(parsed);
        return fromYMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static Date parse(Locale locale, String text, int[] styles) {
        for (int style : styles) {
            DateFormat format = DateFormat.getDateInstance(style, locale);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next style
            }
        }
        return null;
    }

    /** The date the given number of days later (earlier for a negative number). */
    public DateValue addNumberToDate(int days) {
        return new DateValue(this.crDate + days);
    }

    public int getCRDate() {
        return this.crDate;
    }

    private java.time.LocalDate toLocalDate() {
        return java.time.LocalDate.ofEpochDay(this.crDate + EPOCH_DAY_OF_DAY_ZERO);
    }

    public int getYear() {
        return toLocalDate().getYear();
    }

    public int getMonth() {
        return toLocalDate().getMonthValue();
    }

    public int getDay() {
        return toLocalDate().getDayOfMonth();
    }

    /** Midnight UTC of the date. */
    public Date getJavaDate() {
        return new Date((this.crDate + EPOCH_DAY_OF_DAY_ZERO) * MILLIS_PER_DAY);
    }

    public ValueType getValueType() {
        return ValueType.DATE;
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Integer.compare(this.crDate, ((DateValue) other).crDate);
    }

    public boolean equals(Object o) {
        return o instanceof DateValue && ((DateValue) o).crDate == this.crDate;
    }

    public int hashCode() {
        return this.crDate;
    }

    public String toString() {
        return this.crDate == -1 ? "(no date)" : toLocalDate().toString();
    }
}
