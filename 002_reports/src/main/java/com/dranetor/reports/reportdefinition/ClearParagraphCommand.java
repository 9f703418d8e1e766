package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Command that removes every element (text runs and embedded fields) of one paragraph of a text
 * object, keeping the paragraph and its format. The removed elements are released, so the command
 * cannot be undone.
 */
public class ClearParagraphCommand extends ReportCommand2
{
    private static final String commandName = "ClearParagraphCommand";
    private final int paragraphIndex;

    private ClearParagraphCommand(ReportDocument document, TextObject2 textObject, int paragraphIndex, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.paragraphIndex = paragraphIndex;
    }

    /** A null document or text object, or an index no paragraph has, is rejected. */
    public static ClearParagraphCommand create(ReportDocument document, TextObject2 textObject, int paragraphIndex, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null)
            throw new InvalidArgumentException();
        ReportCommand2.paragraphChecker.checkParagraphIndex(paragraphIndex, textObject);
        return new ClearParagraphCommand(document, textObject, paragraphIndex, unified);
    }

    protected void execute() throws CrystalException
    {
        getTarget().getParagraphs().getParagraph(this.paragraphIndex).removeAll();
        getDocument().setModified(true);
    }
}
