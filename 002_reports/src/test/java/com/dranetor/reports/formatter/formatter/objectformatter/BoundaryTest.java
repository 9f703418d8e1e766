/*
 * Checks offsets that add up along chained boundaries, cut states and segments, and the flags a
 * render context uses to paint backgrounds in a pass of their own.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class BoundaryTest {
    @Test
    public void aContinuedPartCountsFromTheObjectTop() {
        Boundary first = new Boundary(500);
        // A boundary chained to another adds its own size to the other's offset: 500 + 300 = 800.
        Boundary second = new Boundary(300, first);
        assertEquals(800, second.getOffset());
        // The cut state adds its 200 to the boundary's 800, giving 1000; its map starts empty, so
        // an unknown object has no boundary until one is put.
        CutState cut = new CutState(200, second, new HashMap());
        assertEquals(1000, cut.getOffset());
        Object object = new Object();
        assertNull(cut.getBoundary(object));
        cut.putBoundary(object, first);
        assertEquals(500, cut.getBoundary(object).getOffset());
        FormatSegment segment = new FormatSegment(0, second, false);
        // The segment's offset is its boundary's 800 plus the format height of 150, giving 950.
        segment.setFormatHeight(150);
        assertEquals(950, segment.getOffset());
    }

    @Test
    public void backgroundsArePaintedInTheirOwnPass() {
        RenderContext single = new RenderContext();
        assertTrue(single.drawsBackground());
        assertFalse(single.isBackgroundOnly());
        // A context built without arguments draws backgrounds as well as everything else; here
        // both pass flags set give a background-only pass, and both cleared give a pass that draws
        // no background.
        RenderContext pass = new RenderContext(new RenderContext(true, false));
        pass.setPassFlag(true);
        pass.setSecondPassFlag(true);
        assertTrue(pass.drawsBackground() && pass.isBackgroundOnly());
        pass.setPassFlag(false);
        pass.setSecondPassFlag(false);
        assertFalse(pass.drawsBackground() || pass.isBackgroundOnly());
    }
}
