package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;

import org.junit.Test;

public class ParagraphFormatTest
{
    /** A value the paragraphs disagree on is dropped by intersect, and copyFrom leaves it alone. */
    @Test
    public void intersectDropsDifferingValuesSoApplyingKeepsThem()
    {
        ParagraphFormat common = new ParagraphFormat(AlignmentType.LEFT, LineSpacingType.multiple, 65536, 0, 720, 0, ReadingOrderType.leftToRightOrder);
        common.intersect(new ParagraphFormat(AlignmentType.RIGHT, LineSpacingType.multiple, 65536, 0, 720, 0, ReadingOrderType.leftToRightOrder));
        assertFalse(common.hasAlignment());

        ParagraphFormat target = new ParagraphFormat(AlignmentType.RIGHT, LineSpacingType.exact, 240, 0, 0, 0, ReadingOrderType.rightToLeftOrder);
        target.copyFrom(common);
        assertSame(AlignmentType.RIGHT, target.getAlignment());
        assertSame(LineSpacingType.multiple, target.getLineSpacingType());
        assertEquals(720, target.getLeftIndent());
        assertSame(ReadingOrderType.leftToRightOrder, target.getReadingOrder());
    }
}
