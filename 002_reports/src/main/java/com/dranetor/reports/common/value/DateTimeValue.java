/*
 * Pairs a DateValue and a TimeValue. The pair is built from the clock, from a locale-formatted
 * string or from the two parts. Ordering, equality, hashing, the serial number and the Java Date
 * are all derived from the two parts.
 */
package com.dranetor.reports.common.value;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A date and a time of day (value type DATE_TIME); ordered by date, then time. */
public final class DateTimeValue extends FormulaValue {
    private final DateValue date;
    private final TimeValue time;

    private DateTimeValue(DateValue date, TimeValue time) {
        this.date = date;
        this.time = time;
    }

    public static DateTimeValue fromDateAndTimeValues(DateValue date, TimeValue time) {
        return new DateTimeValue(date, time);
    }

    /** The present moment in the default time zone. */
    public static DateTimeValue now() {
        // Calendar months count from 0, hence the +1; milliseconds times 1,000,000 give the
        // nanoseconds fromHMSN takes, so 250 ms becomes 250,000,000.
        Calendar c = Calendar.getInstance();
        return new DateTimeValue(DateValue.fromYMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                TimeValue.fromHMSN(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) * 1000000L));
    }

    /** The serial day of the date plus the fraction of the day of the time. */
    public static double To1900Format(DateTimeValue value) {
        // The date part is DateValue's serial day, where 30 December 1899 is day 0; the time part
        // is added to it.
        return DateValue.To1900Format(value.date) + TimeValue.To1900Format(value.time);
    }

    /** A date and time in one of the locale's date-time formats; null if none fits. */
    public static DateTimeValue fromFormattedString(Locale locale, String text) {
        // The styles are tried from short to long, the date and the time using the same style, and
        // the first one that parses wins.
        int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG };
        for (int style : styles) {
            DateFormat format = DateFormat.getDateTimeInstance(style, style, locale);
            // Parsing and reading the fields back both use UTC, so the fields give the clock time
            // as written, unshifted by the default zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date parsed = format.parse(text.trim());
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.setTime(parsed);
                // Only hours, minutes and seconds go to fromHMS; any milliseconds the parse
                // produced are not passed on.
                return new DateTimeValue(DateValue.fromYMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                        TimeValue.fromHMS(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
            } catch (ParseException e) {
                // try the next style
            }
        }
        // No style fitted, so the result is null rather than an exception.
        return null;
    }

    public DateValue getDateValue() {
        return this.date;
    }

    public TimeValue getTimeValue() {
        return this.time;
    }

    public Date getJavaDate() {
        // The date part is midnight UTC of its day; the time part's millisecond count is added to
        // it.
        return new Date(this.date.getJavaDate().getTime() + this.time.getJavaDate().getTime());
    }

    public ValueType getValueType() {
        return ValueType.DATE_TIME;
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        DateTimeValue o = (DateTimeValue) other;
        // The time decides only when both dates are equal.
        int byDate = this.date.compareSameType(o.date, stringComparator);
        return byDate != 0 ? byDate : this.time.compareSameType(o.time, stringComparator);
    }

    public boolean equals(Object o) {
        return o instanceof DateTimeValue && ((DateTimeValue) o).date.equals(this.date) && ((DateTimeValue) o).time.equals(this.time);
    }

    public int hashCode() {
        // Both parts go into the hash, as they do into equals, so equal values hash alike.
        return this.date.hashCode() * 31 + this.time.hashCode();
    }

    public String toString() {
        return this.date + " " + this.time;
    }
}
