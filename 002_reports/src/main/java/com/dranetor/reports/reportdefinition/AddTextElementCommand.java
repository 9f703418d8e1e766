/*
 * Builds an undoable command that appends a run of text, with its font, colour and character
 * spacing, to one paragraph of a text object. create checks and logs the inputs, builds the
 * command and makes sure the paragraph exists. Later, redo checks the paragraph again and appends
 * a new text element to it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontSpec;
import com.dranetor.reports.common.FontManager;

import java.awt.Color;

import org.apache.log4j.Logger;

public class AddTextElementCommand extends ReportCommand2
{
    private static String COMMAND_NAME = "AddTextElementCommand";
    private static Logger logger;
    private int paragraphIndex;
    private String insertText;
    private FontColourProperties textFormat;
    private int characterSpacing;

    public static Command create(ReportDocument document, TextObject2 textObject, int paragraphIndex, String text, FontSpec font, Color colour, int spacing, boolean commandFlag) throws CommandException {
        if (logger.isEnabledFor(ReportCommand.DEBUG)) {
            Object[] parameters = new Object[]{"targetTextObject=" + textObject, "paragraphIndex=" + paragraphIndex, "insertText=" + CommandLogger.formatText(text), "fontDescription=" + font, "fontColour=" + colour, "characterSpacing=" + spacing};
            CommandLogger.logCommand(logger, ReportCommand.DEBUG, COMMAND_NAME, null, true, document, parameters);
        }

        // A null document or text object ends in a CommandException, and the spacing is validated
        // before the command is built.
        if (document != null && textObject != null) {
            ReportCommand2.validator.validateSpacing(spacing);
            AddTextElementCommand command = new AddTextElementCommand(document, textObject, paragraphIndex, text, font, colour, spacing, commandFlag);
            // Only the paragraph is made here; the text element is appended when the command runs
            // (redo).
            command.ensureParagraph();
            if (logger.isEnabledFor(ReportCommand.DEBUG)) {
                CommandLogger.logCommand(logger, ReportCommand.DEBUG, COMMAND_NAME, command, false, document, null);
            }

            return command;
        } else {
            throw new CommandException();
        }
    }

    private AddTextElementCommand(ReportDocument document, TextObject2 textObject, int index, String text, FontSpec font, Color colour, int spacing, boolean commandFlag) {
        super(document, COMMAND_NAME, textObject, commandFlag);
        this.paragraphIndex = index;
        // Without a font, the font manager's default format is used and only a non-null colour
        // replaces its colour. With a font, the font is resolved by the same manager and the
        // colour is passed on as given, null included.
        if (font == null) {
            this.textFormat = new FontColourProperties(document.getReportDefinition().getFontManager());
            if (colour != null) {
                this.textFormat.setColour(colour);
            }
        } else {
            FontManager fontManager = document.getReportDefinition().getFontManager();
            this.textFormat = new FontColourProperties(fontManager, fontManager.resolveFormat(font), colour);
        }

        this.characterSpacing = spacing;
        this.insertText = text;
    }

    /** A paragraph index past the last paragraph gets a new empty paragraph. */
    void ensureParagraph() throws CommandException {
        // With two paragraphs, index 2 or more leads to one insertParagraph call at that index,
        // while index 0 or 1 leaves the paragraphs as they are.
        if (this.paragraphIndex >= this.getTarget().getParagraphs().getParagraphCount())
            ReportCommand2.applier.insertParagraph(this.paragraphIndex, this.getTarget());
    }

    protected void redo() throws CrystalException {
        if (logger.isEnabledFor(ReportCommand.DEBUG)) {
            CommandLogger.logState(logger, ReportCommand.DEBUG, COMMAND_NAME, this, true, this.describeState());
        }

        // Redo makes sure the paragraph exists, then appends the element to the paragraph at
        // paragraphIndex.
        this.ensureParagraph();
        // Each redo appends another element, and every one is given the same textFormat object.
        // Checking the paragraph first lets redo work even if the paragraph count has dropped
        // since create.
        this.getTarget().getParagraphs().getParagraph(this.paragraphIndex).appendElement(new TextObject(this.insertText, this.textFormat, this.characterSpacing));
        if (logger.isEnabledFor(ReportCommand.DEBUG)) {
            CommandLogger.logState(logger, ReportCommand.DEBUG, COMMAND_NAME, this, false, this.describeState());
        }

    }

    static {
        // Static initializers run in textual order, so COMMAND_NAME is already set here and the
        // logger name ends with it.
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
    }
}
