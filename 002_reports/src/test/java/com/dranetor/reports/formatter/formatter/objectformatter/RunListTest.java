/*
 * Builds run lists from exact line heights and checks the line numbers getLineForOffset returns
 * for a starting line and a height of 200.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.enums.LineSpacingType;

import org.junit.Test;

public class RunListTest {
    /**
     * Each int array becomes one run, and each height becomes a line with exact spacing of that
     * height.
     */
    private static RunList runs(int[]... heights) {
        RunList list = new RunList(null, null);
        for (int[] run : heights) {
            LineList lines = new LineList(null);
            for (int h : run) {
                TextCharacter line = new TextCharacter();
                line.setSpacing(LineSpacingType.exact, h);
                lines.add(line);
            }
            list.addRun(lines);
        }
        return list;
    }

    @Test
    public void lineForOffsetCountsFromTheLineAtTheOffset() {
        RunList list = runs(new int[] {500, 100, 100}, new int[] {300, 100});
        assertEquals(2, list.getLineForOffset(1, 200));
        assertEquals(1, list.getLineForOffset(3, 200));
        assertEquals(2, list.getLineForOffset(4, 200));
        assertEquals(1, list.getLineForOffset(0, 200));
    }
}
