package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.enums.AlignmentType;

/**
 * Undoable command that adds a tab stop (alignment, position in twips) to one paragraph of a text
 * object; the paragraph keeps its stops sorted by position. Undo removes the stop again.
 */
public class AddTabStopCommand extends ReportCommand2
{
    private static final String commandName = "AddTabStopCommand";
    private final int paragraphIndex;
    private final AlignmentType alignment;
    private final int position;
    /** Where execute put the stop among the paragraph's stops. */
    private int stopIndex;

    private AddTabStopCommand(ReportDocument document, TextObject2 textObject, int paragraphIndex, AlignmentType alignment, int position, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.paragraphIndex = paragraphIndex;
        this.alignment = alignment;
        this.position = position;
    }

    /** A null document, text object or alignment, a negative position or an index no paragraph has is rejected. */
    public static AddTabStopCommand create(ReportDocument document, TextObject2 textObject, int paragraphIndex, AlignmentType alignment, int position, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null || alignment == null || position < 0)
            throw new InvalidArgumentException();
        ReportCommand2.paragraphChecker.checkParagraphIndex(paragraphIndex, textObject);
        return new AddTabStopCommand(document, textObject, paragraphIndex, alignment, position, unified);
    }

    protected void execute() throws CrystalException
    {
        Paragraph paragraph = getTarget().getParagraphs().getParagraph(this.paragraphIndex);
        // The stop goes before the first stop at or beyond its position.
        this.stopIndex = 0;
        while (this.stopIndex < paragraph.getTabStopCount() && paragraph.getTabStop(this.stopIndex).getPosition() < this.position)
            this.stopIndex++;
        paragraph.addTabStop(this.alignment, this.position);
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        getTarget().getParagraphs().getParagraph(this.paragraphIndex).removeTabStop(this.stopIndex);
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
