/*
 * Tests the change notifier, lookups in a keyed list, rounding codes, splitting strings on a
 * literal separator and the checking assert. The notifier test proves that a listener hears an
 * event once and that a removed listener hears nothing more.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dranetor.reports.common.collections.KeyedElement;
import com.dranetor.reports.common.collections.KeyedList;
import com.dranetor.reports.common.enums.RoundingType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommonRulesTest {
    @Test
    public void notifierTellsItsChangeListeners() {
        final List<ChangeEvent> heard = new ArrayList<ChangeEvent>();
        ChangeNotifier notifier = new ChangeNotifier() {
        };
        ChangeListener listener = new ChangeListener() {
            public void onEvent(Object sender, ChangeEvent event, Object info) {
                heard.add(event);
            }
        };
        notifier.addListener(listener);
        // Adding an object that is not a listener must not stop the real listener from hearing
        // events.
        notifier.addListener("not a listener");
        notifier.onEvent(ChangeEvent.OBJECT_DELETED);
        notifier.removeListener(listener);
        notifier.notify(ChangeEvent.MOVED);
        assertEquals(1, heard.size());
        // The event heard after OBJECT_DELETED is the DELETED instance, with kind 2. MOVED was
        // sent after removal and was not heard, so one event was heard in all.
        assertSame(ChangeEvent.DELETED, heard.get(0));
        assertEquals(2, heard.get(0).getKind());
    }

    @Test
    public void keyedListFindsTheElementOfAKey() {
        KeyedList list = new KeyedList();
        // The string has no key and must be passed over, since findByKey asks each keyed element
        // through matchesKey.
        list.add("plain");
        list.add(new Keyed(7));
        Keyed eight = new Keyed(8);
        list.add(eight);
        assertSame(eight, list.findByKey(Integer.valueOf(8)));
        assertEquals(null, list.findByKey(Integer.valueOf(9)));
    }

    @Test
    public void roundingCodesFollowTheDecimals() {
        // Two decimals map to code 9, which is toHundredth. The mapping also runs back from a type
        // to its decimals, from toTenBillionth at 10 to toUnit at 0.
        assertEquals(9, RoundingType.fromNDecimals(2).value());
        assertSame(RoundingType.toHundredth, RoundingType.fromInt(9));
        assertEquals(10, RoundingType.toTenBillionth.toNDecimals());
        assertEquals(0, RoundingType.toUnit.toNDecimals());
    }

    @Test
    public void splitTakesTheSeparatorLiterallyAndHonoursTheLimit() {
        // The dot is matched as text, not as a pattern, and the limit of 2 leaves the rest,
        // table.column, unsplit. A trailing separator gives a final empty string.
        assertArrayEquals(new String[] { "db", "table.column" }, StringUtil.split("db.table.column", ".", 2));
        assertArrayEquals(new String[] { "a", "b", "" }, StringUtil.split("a|b|", "|"));
        assertArrayEquals(new String[] { "one", "two", "three" }, StringUtil.splitByNewLine("one\r\ntwo\nthree"));
    }

    @Test(expected = AssertionError.class)
    public void failedAssertStopsUnderTests() {
        CommonUtil.Assert.check(false, "checked");
    }

    private static final class Keyed implements KeyedElement {
        private final int key;

        Keyed(int key) {
            this.key = key;
        }

        public boolean matchesKey(Object k) {
            return k instanceof Integer && ((Integer) k).intValue() == this.key;
        }
    }
}
