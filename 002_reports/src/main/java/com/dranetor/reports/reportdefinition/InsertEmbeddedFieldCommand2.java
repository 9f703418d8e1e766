package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Command that inserts a field reference at the end of one paragraph of a text object.
 */
public class InsertEmbeddedFieldCommand2 extends ReportCommand2
{
    private static String commandName;
    private static Logger log;
    private FieldReference fieldRef;
    private int lineIndex;
    private ColorScheme font;
    private Color color;
    private int paragraphIndex;
    
    public static Command insertEmbeddedField(ReportDocument reportdocument, FieldDefinition2 fielddefinition, TextObject2 textobject2, int i, ColorScheme colorscheme, Color color, boolean dataDefModification) throws CrystalException
    {
        // Logged before validation, so rejected calls are logged too.
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object aobj[] = {
                "fieldToEmbed=" + fielddefinition, "targetTextObject=" + textobject2, "paragraphIndex=" + i, "font=" + colorscheme, "color=" + color
            };
            CommandLogger.log(log, ReportCommand.LOG_LEVEL, commandName, null, true, reportdocument, aobj);
        }
        if (reportdocument == null || fielddefinition == null || textobject2 == null || colorscheme == null || color == null)
            throw new InvalidArgumentException();
        FormattedText formattedtext = textobject2.getParagraphs();
        if (formattedtext == null)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidTextDefinitionError");
        // A negative index selects the last paragraph.
        if (i < 0)
            i = formattedtext.getParagraphCount() - 1;
        // The field is inserted at the end of the paragraph.
        int j = (i >= 0 && i < formattedtext.getParagraphCount()) ? formattedtext.getParagraph(i).getTotalLength() : 0;
        // The character offset j is stored as lineIndex, so that field holds a position within the
        // paragraph, not a line number.
        Command command = new InsertEmbeddedFieldCommand2(reportdocument, fielddefinition, textobject2, i, j, colorscheme, color, dataDefModification);
        command.prepare();
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.log(log, ReportCommand.LOG_LEVEL, commandName, command, false, reportdocument, null);
        return command;
    }
    
    private InsertEmbeddedFieldCommand2(ReportDocument reportdocument, FieldDefinition2 fielddefinition, TextObject2 textobject2, int i, int j, ColorScheme colorscheme, Color color, boolean dataDefModification)
    {
        super(reportdocument, commandName, textobject2, dataDefModification);
        this.lineIndex = j;
        // Only the ID is kept. execute looks the definition up again in the report's field
        // definitions.
        this.fieldRef = fielddefinition.getID();
        this.paragraphIndex = i;
        this.font = colorscheme;
        this.color = color;
    }
    
    public void prepare() throws InvalidArgumentException
    {
        super.prepare();
        TextObject2 textobject2 = this.getTargetObject();
        // The paragraph index is checked after super.prepare, once the target object is available.
        ReportCommand2.paragraphChecker.checkParagraphIndex(this.paragraphIndex, textobject2);
    }
    
    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getLogArguments());
        try
        {
            TextObject2 textobject2 = this.getTargetObject();
            FieldDefinition2 fielddefinition = this.getReport().getFieldDefinitions().findField(this.fieldRef);
            textobject2.insertField(this.paragraphIndex, this.lineIndex, fielddefinition, this.font, this.color);
        }
        catch (Exception e)
        {
            String as[] = {
                this.getDescription(), this.getTargetObject().getName()
            };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", as);
        }
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getLogArguments());
    }
    
    static 
    {
        commandName = "InsertEmbeddedFieldToParagraphCommand";
        // commandName must be set first because the logger name is built from it, e.g.
        // "...ReportCommand.InsertEmbeddedFieldToParagraphCommand".
        log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }
}
