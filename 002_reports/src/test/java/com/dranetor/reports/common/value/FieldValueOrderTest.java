/*
 * Checks the value order: numbers against currencies by amount, nulls before any value, strings
 * with and without a collator, and dates, times and booleans in their natural order. It also
 * checks day-number round trips and the flags of parameter value types.
 */
package com.dranetor.reports.common.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.Collator;
import java.util.Locale;

import org.junit.Test;

/** The order the engine's sorting and grouping rely on (ValueComparator, FieldValue.compareTo). */
public class FieldValueOrderTest {
    private final ValueComparator comparator = new ValueComparator(null, 0);

    @Test
    public void numbersAndCurrenciesCompareByAmount() {
        assertTrue(comparator.compare(NumberValue.fromLong(2), CurrencyValue.fromDouble(10.5)) < 0);
        assertEquals(0, comparator.compare(CurrencyValue.fromDouble(3), NumberValue.fromDouble(3.0)));
        assertTrue(comparator.compare(NumberValue.fromDouble(-1), NumberValue.zero) < 0);
    }

    @Test
    public void nullsComeFirst() {
        assertTrue(comparator.compare(null, StringValue.empty) < 0);
        assertTrue(comparator.compare(BooleanValue.FALSE, null) > 0);
        // Two nulls are equal, and a null sorts before both an empty string and FALSE.
        assertEquals(0, comparator.compare(null, null));
    }

    @Test
    public void stringsUseTheGivenComparator() {
        StringValue lower = StringValue.fromString("apple");
        StringValue upper = StringValue.fromString("Banana");
        // Without a collator, apple sorts after Banana, as lowercase a comes after uppercase B in
        // character codes; the English collator puts apple first.
        assertTrue(lower.compareTo(upper, null) > 0);
        Collator collator = Collator.getInstance(Locale.ENGLISH);
        assertTrue(new ValueComparator(collator, 0).compare(lower, upper) < 0);
    }

    @Test
    public void datesAndTimesCompareInTimeOrder() {
        DateValue may = DateValue.fromYMD(2020, 5, 1);
        DateValue june = DateValue.fromYMD(2020, 6, 1);
        assertTrue(comparator.compare(may, june) < 0);
        DateTimeValue mayEvening = DateTimeValue.fromDateAndTimeValues(may, TimeValue.fromHMS(20, 0, 0));
        DateTimeValue juneMorning = DateTimeValue.fromDateAndTimeValues(june, TimeValue.fromHMS(8, 0, 0));
        // The May evening at 20:00 still comes before the June morning, so the date outweighs the
        // time.
        assertTrue(comparator.compare(mayEvening, juneMorning) < 0);
        assertTrue(comparator.compare(BooleanValue.FALSE, BooleanValue.TRUE) < 0);
    }

    @Test
    public void dayNumbersAndSerialDaysRoundTrip() {
        DateValue date = DateValue.fromYMD(1900, 1, 1);
        // 1 January 1900 is day 2 in this format, and the day number converts back to the same
        // date. getCRDate of null gives -1.
        assertEquals(2, DateValue.To1900Format(date));
        DateValue back = DateValue.fromCRDate(DateValue.getCRDate(DateValue.From1900Format(2)));
        assertEquals(1900, back.getYear());
        assertEquals(1, back.getMonth());
        assertEquals(1, back.getDay());
        assertEquals(-1, DateValue.getCRDate(null));
    }

    @Test
    public void parameterTypeFlagsKeepTheBaseType() {
        ValueType multi = ValueType.NUMBER.asRequired().asMultiValue();
        assertTrue(multi.isArray());
        assertTrue(multi.isNumeric());
        // The flagged type is the very instance asRequiredMultiValue returns, so flag combinations
        // can be compared with ==, and clearing both flags gives NUMBER back.
        assertTrue(multi == ValueType.NUMBER.asRequiredMultiValue());
        assertTrue(multi.asNotRequired().asSingleValue() == ValueType.NUMBER);
        assertTrue(ValueType.INT16U.normalize() == ValueType.NUMBER);
    }
}
