package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Undoable command that removes the tab stop at an index from one paragraph of a text object;
 * undo adds it back.
 */
public class DeleteTabStopCommand extends ReportCommand2
{
    private static final String commandName = "DeleteTabStopCommand";
    private final int paragraphIndex;
    private final int stopIndex;
    private TabStop2 removed;

    private DeleteTabStopCommand(ReportDocument document, TextObject2 textObject, int paragraphIndex, int stopIndex, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.paragraphIndex = paragraphIndex;
        this.stopIndex = stopIndex;
    }

    /** A null document or text object, an index no paragraph has or a stop index the paragraph has not is rejected. */
    public static DeleteTabStopCommand create(ReportDocument document, TextObject2 textObject, int paragraphIndex, int stopIndex, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null)
            throw new InvalidArgumentException();
        ReportCommand2.paragraphChecker.checkParagraphIndex(paragraphIndex, textObject);
        if (stopIndex < 0 || stopIndex >= textObject.getParagraphs().getParagraph(paragraphIndex).getTabStopCount())
            throw new InvalidArgumentException();
        return new DeleteTabStopCommand(document, textObject, paragraphIndex, stopIndex, unified);
    }

    protected void execute() throws CrystalException
    {
        Paragraph paragraph = getTarget().getParagraphs().getParagraph(this.paragraphIndex);
        this.removed = paragraph.getTabStop(this.stopIndex);
        paragraph.removeTabStop(this.stopIndex);
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        getTarget().getParagraphs().getParagraph(this.paragraphIndex).addTabStop(this.removed.getAlignment(), this.removed.getPosition());
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
