/*
 * Checks how GroupHeaderSection numbers page starts in the order they are added, falls back to the
 * last known start for a later page, and keeps horizontal slices under their vertical page.
 */
package com.dranetor.reports.formatter.formatter.pagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dranetor.reports.common.IndexPath;

import org.junit.Test;

public class PageStartCacheTest {
    @Test
    public void pageStartsAreNumberedInTheOrderFound() {
        GroupHeaderSection cache = new GroupHeaderSection();
        assertNull(cache.getPageStart(1));
        PageStart first = new PageStart(null, null, false);
        PageStart second = new PageStart(null, new IndexPath(new int[] { 2 }), true);
        cache.addPageStart(first);
        cache.addPageStart(second);
        // Numbering follows add order from 1, so the second start is page 2; a start made with a
        // null index path reads it back as ROOT.
        assertEquals(2, second.getPageN());
        assertEquals(IndexPath.ROOT, first.getIndexPath());
        // a page not found yet starts from the last start known before it
        assertSame(second, cache.getPageStart(7));
        // Unlike getPageStart, findPageStart does not fall back to an earlier start, so page 3
        // gives null.
        assertNull(cache.findPageStart(3, 1));
    }

    @Test
    public void horizontalPagesAreKeptByTheirVerticalPage() {
        GroupHeaderSection cache = new GroupHeaderSection();
        PageStart start = new PageStart(null, null, true);
        cache.addPageStart(start);
        // A key for slice 2 of the start is added to the cache; slice 3 was never added, so it is
        // not found.
        ObjectKey slice2 = new ObjectKey(start, 2, null, null);
        cache.addPageStart(slice2);
        assertSame(slice2, cache.findPageStart(1, 2));
        assertNull(cache.findPageStart(1, 3));
        // Slice 5 has no key of its own, and the start gives back the slice 2 key added before it.
        assertSame(slice2, start.getStartKey(5));
        assertSame(start, cache.getPageStart(1));
    }
}
