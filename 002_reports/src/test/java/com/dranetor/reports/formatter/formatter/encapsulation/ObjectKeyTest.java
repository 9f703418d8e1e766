/*
 * Tests that ObjectKey gives each object an index on its first add only, and writes either the
 * object or the reduced copy passed with that first add.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

public class ObjectKeyTest {
    @Test
    public void theFirstAddNumbersAnObjectAndAReducedCopyIsWritten() {
        ObjectKey key = new ObjectKey();
        key.add("a");
        key.add("b", "b-reduced");
        key.add("a");
        // The second add of "b" with a different copy changes nothing, so the written list keeps
        // "b-reduced".
        key.add("b", "other");
        assertEquals(Integer.valueOf(0), key.getIndex("a"));
        assertEquals(Integer.valueOf(1), key.getIndex("b"));
        assertNull(key.getIndex("c"));
        assertEquals(Arrays.asList("a", "b-reduced"), new ArrayList(key.getObjects()));
    }

    @Test
    public void equalReducedCopiesOfTwoKeysAreBothWrittenAtTheirIndices() {
        ObjectKey key = new ObjectKey();
        // Indices follow the original objects, not their copies, so two equal copies are both
        // written and "c" gets index 2.
        key.add("a", "reduced");
        key.add("b", "reduced");
        key.add("c");
        assertEquals(Integer.valueOf(2), key.getIndex("c"));
        assertEquals(Arrays.asList("reduced", "reduced", "c"), new ArrayList(key.getObjects()));
    }
}
