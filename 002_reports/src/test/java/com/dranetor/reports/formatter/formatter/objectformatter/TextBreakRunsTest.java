/*
 * Checks the runs of a sub-range of text that mixes left-to-right letters with two right-to-left
 * letters.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.enums.ReadingOrderType;

import org.junit.Test;

public class TextBreakRunsTest {
    @Test
    public void runLimitsCountFromTheLineStartAndRightToLeftRunsHaveOddLevels() {
        String text = "ab \u05d0\u05d1 cd";
        TextBreakRuns line = TextBreakRuns.create(text, ReadingOrderType.leftToRightOrder).subRuns(1, 8);
        line.prepare();
        // The sub-range from 1 to 8 splits into three runs ending at 2, 4 and 7, counted from the
        // sub-range start; getRunOffset gives 0 for the first run and 1 for the right-to-left one.
        assertEquals(2, line.getRunLength(0));
        assertEquals(0, line.getRunOffset(0));
        assertEquals(4, line.getRunLength(1));
        assertEquals(1, line.getRunOffset(1));
        assertEquals(7, line.getRunLength(2));
    }
}
