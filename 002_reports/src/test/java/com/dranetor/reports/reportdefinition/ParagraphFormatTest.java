/*
 * Checks two uses of ParagraphFormat. In the first, it is the common format of several paragraphs,
 * built with intersect and then applied to another format with copyFrom. In the second, it is a
 * range applied to a text object's paragraphs. The first test works on formats alone. The second
 * creates a new report, inserts a text object through a command, and reads the applied values back
 * from that object's first paragraph.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;

public class ParagraphFormatTest
{
    /** A value the paragraphs disagree on is dropped by intersect, and copyFrom leaves it alone. */
    @Test
    public void intersectDropsDifferingValuesSoApplyingKeepsThem()
    {
        // The two formats differ only in alignment (LEFT against RIGHT), so intersect is expected
        // to clear alignment while the values they agree on stay set.
        ParagraphFormat common = new ParagraphFormat(AlignmentType.LEFT, LineSpacingType.multiple, 65536, 0, 720, 0, ReadingOrderType.leftToRightOrder);
        common.intersect(new ParagraphFormat(AlignmentType.RIGHT, LineSpacingType.multiple, 65536, 0, 720, 0, ReadingOrderType.leftToRightOrder));
        assertFalse(common.hasAlignment());

        // The target starts with a different line spacing type, left indent and reading order from
        // the common format, so each assertion below shows whether copyFrom overwrote a value or
        // kept it.
        ParagraphFormat target = new ParagraphFormat(AlignmentType.RIGHT, LineSpacingType.exact, 240, 0, 0, 0, ReadingOrderType.rightToLeftOrder);
        target.copyFrom(common);
        // RIGHT survives because the common format no longer has an alignment to copy.
        assertSame(AlignmentType.RIGHT, target.getAlignment());
        assertSame(LineSpacingType.multiple, target.getLineSpacingType());
        assertEquals(720, target.getLeftIndent());
        assertSame(ReadingOrderType.leftToRightOrder, target.getReadingOrder());
    }

    /** Spacing, line spacing and indents applied to a text object's paragraphs are taken by the paragraphs. */
    @Test
    public void applyingARangeChangesTheParagraphs() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.executeCommand(InsertTextCommand.createText(document, document.getReportDefinition().getArea(0), null,
                new SizeChangeEvent(0, 0, 2000, 300), "Indented", AlignmentType.LEFT, "Text"));
        TextObject2 text = (TextObject2) document.getReportDefinition().getArea(0).getObject(0);
        // The assertions below expect the first constructor argument back as the paragraph's
        // spacing and the fifth as its left indent.
        text.applyRange(new ParagraphFormat(120, LineSpacingType.exact, 360, 0, 720, 0, new ArrayList()), true);
        // Only paragraph 0 is checked.
        Paragraph paragraph = text.getParagraphs().getParagraph(0);
        assertEquals(120, paragraph.getSpacing());
        assertSame(LineSpacingType.exact, paragraph.getLineSpacingType());
        assertEquals(720, paragraph.getLeftIndent());
    }
}
