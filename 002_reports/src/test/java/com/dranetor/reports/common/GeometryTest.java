/*
 * Checks twip and point conversion, index paths, the merging of page margins, and the edges and
 * hit test of a rectangle.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {
    @Test
    public void twentyTwipsMakeAPoint() {
        // 240 twips give 12.0 points and 12.5 points give 250 twips. 29 twips, which is 1.45
        // points, come back as the whole number 1.
        assertEquals(12.0, Twip.TwipsToPoints(240), 0.0);
        assertEquals(1, Twip.TwipsToPointsInt(29));
        assertEquals(250, Twip.PointsToTwips(12.5f));
    }

    @Test
    public void indexPathLevelsCountFromOne() {
        IndexPath path = IndexPath.ROOT.append(3).append(5);
        assertEquals(2, path.getDepth());
        assertEquals(0, path.get(0));
        assertEquals(3, path.getIndex(1));
        // next raises only the last index, from 5 to 6, and getParent drops that last index.
        assertEquals(new IndexPath(new int[] { 3, 6 }), path.next());
        assertEquals(new IndexPath(new int[] { 3 }), path.getParent());
        assertEquals(new IndexPath(new int[] { 1, 3, 5 }), new IndexPath(new int[] { 3, 5 }).withParent(new IndexPath(new int[] { 1 })));
    }

    @Test
    public void marginsMergeOnlyTheSetSides() {
        assertFalse(PageMargins.UNSET.isValid());
        PageMargins printer = new PageMargins(100, 500, 200, 300).withMinimum(360);
        // withMinimum lifts each side below 360 up to 360 and leaves 500 as it is. merge then
        // takes each side of chosen that is not -1, so 720 and 0 replace sides while the -1 sides
        // keep 360.
        assertEquals(new PageMargins(360, 500, 360, 360), printer);
        PageMargins chosen = new PageMargins(-1, 720, -1, 0);
        assertEquals(new PageMargins(360, 720, 360, 0), printer.merge(chosen));
    }

    @Test
    public void rectangleEdgesAndHits() {
        SizeChangeEvent r = new SizeChangeEvent(new BorderDefaults(100, 200), new TwipSize(300, 50));
        assertEquals(400, r.getRight());
        assertEquals(new TwipSize(300, 50), r.getSize());
        assertTrue(r.containsBorder(new BorderDefaults(400, 250)));
        assertFalse(r.containsBorder(new BorderDefaults(401, 250)));
        assertEquals(new SizeChangeEvent(0, 200, 300, 250), r.adjust(new PageMargins(100, 100, 0, 0)));
    }
}
