package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.FontSpec;
import com.dranetor.reports.common.InvalidArgumentException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives every run of a text object the same font, colour and character spacing. Each element gets
 * its own font and colour properties; undo puts the original properties and spacing back.
 */
public class ChangeTextFontCommand extends ReportCommand2
{
    private static final String commandName = "ChangeTextFontCommand";
    private final FontSpec font;
    private final Color colour;
    private final int characterSpacing;
    /** The elements changed, their properties and spacing before the change, in the same order. */
    private final List elements = new ArrayList();
    private final List oldProperties = new ArrayList();
    private final List oldSpacing = new ArrayList();

    private ChangeTextFontCommand(ReportDocument document, TextObject2 textObject, FontSpec font, Color colour, int characterSpacing, boolean unified)
    {
        super(document, commandName, textObject, unified);
        this.font = font;
        this.colour = colour;
        this.characterSpacing = characterSpacing;
    }

    /** A null document, text object or font is rejected, and so is a spacing the text commands do not allow. */
    public static ChangeTextFontCommand create(ReportDocument document, TextObject2 textObject, FontSpec font, Color colour, int characterSpacing, boolean unified)
            throws InvalidArgumentException
    {
        if (document == null || textObject == null || font == null)
            throw new InvalidArgumentException();
        ReportCommand2.validator.validateSpacing(characterSpacing);
        return new ChangeTextFontCommand(document, textObject, font, colour, characterSpacing, unified);
    }

    protected void execute() throws CrystalException
    {
        this.elements.clear();
        this.oldProperties.clear();
        this.oldSpacing.clear();
        FontManager fontManager = getReportDefinition().getFontManager();
        FormattedText text = getTarget().getParagraphs();
        for (int i = 0; i < text.getParagraphCount(); i++)
        {
            Paragraph paragraph = text.getParagraph(i);
            for (int j = 0; j < paragraph.getElementCount(); j++)
            {
                ParagraphElement element = paragraph.getElement(j);
                this.elements.add(element);
                this.oldProperties.add(element.getFontColourProperties());
                this.oldSpacing.add(new Integer(element.getFlags()));
                element.setFontColourProperties(new FontColourProperties(fontManager, fontManager.resolveFormat(this.font), this.colour));
                element.setFlags(this.characterSpacing);
            }
        }
        getDocument().setModified(true);
    }

    protected void undo() throws CrystalException
    {
        for (int i = 0; i < this.elements.size(); i++)
        {
            ParagraphElement element = (ParagraphElement) this.elements.get(i);
            element.setFontColourProperties((FontColourProperties) this.oldProperties.get(i));
            element.setFlags(((Integer) this.oldSpacing.get(i)).intValue());
        }
        getDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
