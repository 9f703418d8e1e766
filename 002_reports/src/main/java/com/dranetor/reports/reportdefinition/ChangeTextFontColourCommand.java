package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives every run of a text object the same font colour, keeping each run's font. Each element
 * gets a copy of its font and colour properties (the properties may be shared between runs);
 * undo puts the original properties back.
 */
public class ChangeTextFontColourCommand extends ReportCommand2
{
    private static final String commandName = "ChangeTextFontColourCommand";
    private final Color colour;
    /** The elements changed and their properties before the change, in the same order. */
    private final List elements = new ArrayList();
    private final List oldProperties = new ArrayList();

    private ChangeTextFontColourCommand(ReportDocument document, TextObject2 textObject, Color colour, boolean shouldTraceLog)
    {
        super(document, commandName, textObject, shouldTraceLog);
        this.colour = colour;
    }

    static UndoableCommand createCommand(ReportDocument document, TextObject2 textObject, Color colour, boolean shouldTraceLog)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null || colour == null)
        {
            throw new InvalidArgumentException();
        }
        return new ChangeTextFontColourCommand(document, textObject, colour, shouldTraceLog);
    }

    protected void execute() throws CrystalException
    {
        this.elements.clear();
        this.oldProperties.clear();
        FormattedText text = getTarget().getParagraphs();
        for (int i = 0; i < text.getParagraphCount(); i++)
        {
            Paragraph paragraph = text.getParagraph(i);
            for (int j = 0; j < paragraph.getElementCount(); j++)
            {
                ParagraphElement element = paragraph.getElement(j);
                FontColourProperties old = element.getFontColourProperties();
                FontColourProperties changed = new FontColourProperties(old);
                changed.setColour(this.colour);
                this.elements.add(element);
                this.oldProperties.add(old);
                element.setFontColourProperties(changed);
            }
        }
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        for (int i = 0; i < this.elements.size(); i++)
        {
            ((ParagraphElement) this.elements.get(i)).setFontColourProperties((FontColourProperties) this.oldProperties.get(i));
        }
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
