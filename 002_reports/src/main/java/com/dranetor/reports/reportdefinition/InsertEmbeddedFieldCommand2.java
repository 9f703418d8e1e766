/*
 * Builds and runs a command that inserts a reference to a field definition at the end of a chosen
 * paragraph of a text object, with a given font scheme and colour. The static factory validates
 * the arguments, resolves the paragraph index and the character offset, constructs the command and
 * calls prepare, which checks the index against the target. execute looks the field up by its
 * stored ID, inserts it, and turns any failure into a ReportModificationException. When the
 * command log level is enabled, both creation and execution are logged before and after.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.awt.Color;

import org.apache.log4j.Logger;

public class InsertEmbeddedFieldCommand2 extends ReportCommand2
{
    private static String commandName;
    private static Logger log;
    /**
     * Only the field's ID is kept, so execute resolves the definition from the report's field
     * definitions at that time.
     */
    private FieldReference fieldRef;
    private int lineIndex;
    private ColorScheme font;
    private Color color;
    private int paragraphIndex;
    
    public static Command insertEmbeddedField(ReportDocument document, FieldDefinition2 field, TextObject2 textObject, int paragraphIndex, ColorScheme font, Color color, boolean dataDefModification) throws CrystalException
    {
        // The arguments are logged before validation, so rejected calls are still recorded.
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object args[] = {
                "fieldToEmbed=" + field, "targetTextObject=" + textObject, "paragraphIndex=" + paragraphIndex, "font=" + font, "color=" + color
            };
            CommandLogger.log(log, ReportCommand.LOG_LEVEL, commandName, null, true, document, args);
        }
        // Each of these is required, and a null causes an exception before any paragraph lookup.
        if (document == null || field == null || textObject == null || font == null || color == null)
            throw new InvalidArgumentException();
        FormattedText paragraphs = textObject.getParagraphs();
        if (paragraphs == null)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTextDefinitionError");
        // A negative index selects the last paragraph.
        if (paragraphIndex < 0)
            paragraphIndex = paragraphs.getParagraphCount() - 1;
        // The field is inserted at the end of the paragraph.
        int offset = (paragraphIndex >= 0 && paragraphIndex < paragraphs.getParagraphCount()) ? paragraphs.getParagraph(paragraphIndex).getTotalLength() : 0;
        // The character offset is stored as lineIndex, so that field holds a position within the
        // paragraph, not a line number.
        Command command = new InsertEmbeddedFieldCommand2(document, field, textObject, paragraphIndex, offset, font, color, dataDefModification);
        // Calling prepare here means a bad paragraph index fails at creation, before the command
        // is returned.
        command.prepare();
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.log(log, ReportCommand.LOG_LEVEL, commandName, command, false, document, null);
        return command;
    }
    
    private InsertEmbeddedFieldCommand2(ReportDocument document, FieldDefinition2 field, TextObject2 textObject, int paragraphIndex, int offset, ColorScheme font, Color color, boolean dataDefModification)
    {
        super(document, commandName, textObject, dataDefModification);
        this.lineIndex = offset;
        this.fieldRef = field.getID();
        this.paragraphIndex = paragraphIndex;
        this.font = font;
        this.color = color;
    }
    
    public void prepare() throws InvalidArgumentException
    {
        super.prepare();
        TextObject2 textObject = this.getTargetObject();
        // The index is checked against the command's own target object, after the base class has
        // prepared.
        ReportCommand2.paragraphChecker.checkParagraphIndex(this.paragraphIndex, textObject);
    }
    
    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getLogArguments());
        try
        {
            TextObject2 textObject = this.getTargetObject();
            // The field is looked up again here, so the command acts on the definition present
            // when it runs.
            FieldDefinition2 field = this.getReport().getFieldDefinitions().findField(this.fieldRef);
            textObject.insertField(this.paragraphIndex, this.lineIndex, field, this.font, this.color);
        }
        catch (Exception e)
        {
            // Any exception from the lookup or the insertion is replaced by one whose message
            // arguments are the command description and the target object's name.
            String messageArgs[] = {
                this.getDescription(), this.getTargetObject().getName()
            };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", messageArgs);
        }
        // The closing log entry is written only when the insertion succeeds.
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getLogArguments());
    }
    
    static 
    {
        // commandName must be set before the logger, because the logger name is built from it.
        commandName = "InsertEmbeddedFieldToParagraphCommand";
        log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }
}
