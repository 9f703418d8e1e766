/*
 * Checks ValueValidator's factories: a number range that includes its bounds and leaves a null
 * bound open, the refusal of a lower bound above the upper one, an edit mask, and a string length
 * range.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import org.junit.Test;

public class ValueValidatorTest
{
    @Test
    public void rangeChecksBoundsAndLeavesAMissingBoundOpen() throws Exception
    {
        ValueValidator range = ValueValidator.forRange(NumberValue.fromLong(2), NumberValue.fromLong(5));
        // 5 is the upper bound itself and passes, so the bounds are inclusive, while 6 fails.
        assertTrue(range.isValid(NumberValue.fromLong(5)));
        assertFalse(range.isValid(NumberValue.fromLong(6)));
        // A null lower bound lets any value up to 5 pass, even -100.
        assertTrue(ValueValidator.forRange(null, NumberValue.fromLong(5)).isValid(NumberValue.fromLong(-100)));
    }

    @Test(expected = InvalidArgumentException.class)
    public void reversedBoundsAreRefused() throws Exception
    {
        ValueValidator.forRange(NumberValue.fromLong(5), NumberValue.fromLong(2));
    }

    @Test
    public void editMaskAndLengthRange() throws Exception
    {
        ValueValidator mask = ValueValidator.forEditMask("LL-000");
        assertTrue(mask.isValid(StringValue.fromString("AB-123")));
        // AB-12 is one character short of the six-character mask LL-000.
        assertFalse(mask.isValid(StringValue.fromString("AB-12")));
        // With lengths 2 to 5, abc (3 characters) passes and a (1 character) fails.
        ValueValidator lengths = ValueValidator.forLengthRange(NumberValue.fromLong(2), NumberValue.fromLong(5));
        assertTrue(lengths.isValid(StringValue.fromString("abc")));
        assertFalse(lengths.isValid(StringValue.fromString("a")));
    }
}
