/*
 * create rejects null input and negative line counts. execute records the three current options,
 * sets all three new values in one setTextOptions call and marks the document modified. undo sets
 * the recorded values back the same way. The old values are captured in execute, so undo is
 * meaningful only after execute.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

/**
 * Undoable command that sets the text options of a text object: suppress if duplicated, suppress
 * the blank lines of empty embedded fields, and the most lines shown (0 for no limit).
 */
public class SetTextObjectOptionsCommand extends ReportCommand2
{
    private static final String commandName = "SetTextObjectOptionsCommand";
    private final boolean suppressIfDuplicated;
    private final boolean suppressEmbeddedFieldBlankLines;
    private final int maxNumberOfLines;
    private boolean oldSuppressIfDuplicated;
    private boolean oldSuppressEmbeddedFieldBlankLines;
    /**
     * The three old values are set together by execute and read together by undo.
     */
    private int oldMaxNumberOfLines;

    private SetTextObjectOptionsCommand(ReportDocument document, TextObject2 textObject, boolean suppressIfDuplicated,
            boolean suppressEmbeddedFieldBlankLines, int maxNumberOfLines, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.suppressIfDuplicated = suppressIfDuplicated;
        this.suppressEmbeddedFieldBlankLines = suppressEmbeddedFieldBlankLines;
        this.maxNumberOfLines = maxNumberOfLines;
    }

    /** A null document or text object, or a negative line count, is rejected. */
    public static SetTextObjectOptionsCommand create(ReportDocument document, TextObject2 textObject, boolean suppressIfDuplicated,
            boolean suppressEmbeddedFieldBlankLines, int maxNumberOfLines, boolean unified) throws InvalidArgumentException
    {
        // Zero passes this check, so the no-limit value can be set; for example, -1 is rejected
        // and 0 is accepted.
        if (document == null || textObject == null || maxNumberOfLines < 0)
            throw new InvalidArgumentException();
        return new SetTextObjectOptionsCommand(document, textObject, suppressIfDuplicated, suppressEmbeddedFieldBlankLines, maxNumberOfLines, unified);
    }

    protected void execute() throws CrystalException
    {
        TextObject2 textObject = getTarget();
        // All three values are read before setTextOptions, since that call overwrites them.
        this.oldSuppressIfDuplicated = textObject.isSuppressIfDuplicated();
        this.oldSuppressEmbeddedFieldBlankLines = textObject.isSuppressEmbeddedFieldBlankLines();
        this.oldMaxNumberOfLines = textObject.getMaxNumberOfLines();
        textObject.setTextOptions(this.suppressIfDuplicated, this.suppressEmbeddedFieldBlankLines, this.maxNumberOfLines);
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        // Restores all three values in one call, as execute set them.
        getTarget().setTextOptions(this.oldSuppressIfDuplicated, this.oldSuppressEmbeddedFieldBlankLines, this.oldMaxNumberOfLines);
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
