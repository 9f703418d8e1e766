/*
 * create checks its arguments and asks the shared paragraphChecker whether the index names a
 * paragraph of the text object. execute finds the paragraph by that index, records its current
 * format into a new ParagraphFormat and applies the new one. undo finds the paragraph by the same
 * index again and applies the recorded format. Because only the index is kept, undo works on
 * whatever paragraph holds that index when it runs.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Undoable command that applies a paragraph format (the values it has) to one paragraph of a text
 * object; undo puts the paragraph's old format back.
 */
public class SetParagraphFormatCommand extends ReportCommand2
{
    private static final String commandName = "SetParagraphFormatCommand";
    /**
     * Checked only in create; execute and undo use it without checking it again.
     */
    private final int paragraphIndex;
    private final ParagraphFormat format;
    /**
     * Null until execute runs.
     */
    private ParagraphFormat oldFormat;

    private SetParagraphFormatCommand(ReportDocument document, TextObject2 textObject, int paragraphIndex, ParagraphFormat format, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.paragraphIndex = paragraphIndex;
        this.format = format;
    }

    /** A null document, text object or format is rejected, and so is an index no paragraph has. */
    public static SetParagraphFormatCommand create(ReportDocument document, TextObject2 textObject, int paragraphIndex, ParagraphFormat format, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null || format == null)
            throw new InvalidArgumentException();
        ReportCommand2.paragraphChecker.checkParagraphIndex(paragraphIndex, textObject);
        return new SetParagraphFormatCommand(document, textObject, paragraphIndex, format, unified);
    }

    protected void execute() throws CrystalException
    {
        Paragraph paragraph = getTarget().getParagraphs().getParagraph(this.paragraphIndex);
        // The seven constructor values, together with the spacing set on the next line, make up
        // the saved format; spacing is not a constructor parameter.
        this.oldFormat = new ParagraphFormat(paragraph.getAlignment(), paragraph.getLineSpacingType(), paragraph.getLineSpacingValue(),
                paragraph.getFirstLineIndent(), paragraph.getLeftIndent(), paragraph.getRightIndent(), paragraph.getReadingOrder());
        this.oldFormat.setSpacing(paragraph.getSpacing());
        paragraph.applyFormat(this.format);
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        // Relies on oldFormat, which execute set.
        getTarget().getParagraphs().getParagraph(this.paragraphIndex).applyFormat(this.oldFormat);
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
