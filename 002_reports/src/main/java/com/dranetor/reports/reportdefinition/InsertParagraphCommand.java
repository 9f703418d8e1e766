package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;

import org.apache.log4j.Logger;

/**
 * Insert a new paragraph at the target text object.<br>
 * Inputs: <br> paragraphIndex: is the index where the paragraph will be inserted. 0th index means the first paragraph. -1 means append at the end<br>
 */
public class InsertParagraphCommand extends TargetedCommand
{
    private static String commandName = "InsertParagraphCommand";
    private static Logger logger = Logger.getLogger(ReportCommand.class.getName() + "." + InsertParagraphCommand.commandName);
    private com.dranetor.reports.common.enums.AlignmentType alignment;
    private LineSpacingType lineSpacingType;
    private int lineSpacing;
    private int spaceBefore;
    private int spaceAfter;
    private int firstLineIndent;
    private int leftIndent;
    private int rightIndent;
    private ReadingOrderType readingOrderType;
    private int paragraphIndex;
    
    
    /**
     * The format values are copied into fields now, so reassigning values on parFormat later does
     * not reach this command.
     */
    private InsertParagraphCommand(ReportDocument document, TextObject2 textObject, ParagraphFormat parFormat, int index, boolean expandable)
    {
        super(document, commandName, textObject);
        
        this.alignment = parFormat.getAlignment();
        this.lineSpacingType = parFormat.getLineSpacingType();
        this.lineSpacing = parFormat.getLineSpacing();
        this.spaceBefore = parFormat.getSpaceBefore();
        this.spaceAfter = parFormat.getSpaceAfter();
        this.firstLineIndent = parFormat.getFirstLineIndent();
        this.leftIndent = parFormat.getLeftIndent();
        this.rightIndent = parFormat.getRightIndent();
        this.readingOrderType = parFormat.getReadingOrder();
        this.paragraphIndex = index;
    }
    
    /**
     * Create a new 'insert paragraph' command
     * @param document
     * @param to
     * @param parFormat
     * @param index if -1, it will append the paragraph at the end other wise it will be inserted at the given index. Index is 0 based.
     * @param expandable
     * @throws CrystalException
     */
    public static com.dranetor.reports.reportdefinition.Command create(ReportDocument document, TextObject2 to, ParagraphFormat parFormat, int index, boolean expandable)
    throws CrystalException
    {
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            Object[] logArgs = new Object[] {"textObject=" + to, "paragraphFormat=" + parFormat, "index=" + index };
            CommandLogger.log(logger, ReportCommand.debugLevel, commandName, null, true, document, logArgs);
        }
        //ensure arguments don't break anything.
        if (document == null || to == null || parFormat == null || index < -1)
        {
            // Indexes below -1 are rejected here. -1 means append; any other index is checked
            // against the paragraph count in applyFormat.
            throw new com.dranetor.reports.common.InvalidArgumentException();
        }
        
        InsertParagraphCommand ipcommand = new InsertParagraphCommand(document, to, parFormat, index, expandable);
        // applyFormat runs once at creation, so a bad index or spacing throws before the command
        // is returned to the caller.
        ipcommand.applyFormat(); //parameter validation
        
        
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            CommandLogger.log(logger, ReportCommand.debugLevel, commandName, ipcommand, false, document, null);
        }
        return ipcommand;
    }
    

    
    /**
     * @see TargetedCommand#applyFormat()
     */
    public void applyFormat() throws com.dranetor.reports.common.InvalidArgumentException
    {
        // The base class checks run before the paragraph index is validated against the current
        // target.
        super.validateTarget();
        TextObject2 textObject = (TextObject2)this.getTarget();
        TargetedCommand.ParagraphHelper.validateParagraphIndex(paragraphIndex, textObject);
        applyParagraphSpacing((TextObject2)this.getTarget(), this.spaceBefore, this.spaceAfter, this.firstLineIndent);
    }

    /**
     * The spacing values of the new paragraph are checked against the text object: the space
     * before and after must be 0 or more (Validator.validateSpacing); the first-line indent may
     * be negative (a hanging indent).
     */
    private static void applyParagraphSpacing(TextObject2 textObject, int spaceBefore, int spaceAfter, int firstLineIndent) throws com.dranetor.reports.common.InvalidArgumentException
    {
        Validator.validateSpacing(spaceBefore);
        Validator.validateSpacing(spaceAfter);
    }

    /**
     * Only re-runs applyFormat; the paragraph itself is inserted in apply.
     */
    void reapply() throws CrystalException
    {
        applyFormat();
    }
    
    /**
     * @see TargetedCommand#undo()
     */
    protected void undo() throws CrystalException
    {
        // Undo is left entirely to TargetedCommand.undo; this override only adds logging around
        // it.
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            CommandLogger.logHandling(logger, ReportCommand.debugLevel, commandName, this, true, getLogArguments());
        }
        super.undo();
        
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            CommandLogger.logHandling(logger, ReportCommand.debugLevel, commandName, this, false, getLogArguments());
        }
    }
    
    /**
     * @see ReportCommand#apply()
     */
    protected void apply() throws CrystalException
    {
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            CommandLogger.logExecution(logger, ReportCommand.debugLevel, commandName, this, true, getLogArguments());
        }
        this.applyFormat();
        TextObject2 targetTextObject = (TextObject2)this.getTarget();
        // -1 is resolved to the current count once and stored. With 3 paragraphs it becomes 3, so
        // any later run of apply inserts at 3, not at the new end.
        if (this.paragraphIndex == -1) //append at the end
        {
            this.paragraphIndex = targetTextObject.getParagraphs().getParagraphCount();
        }
        
        //insert the paragraph
        Paragraph paragraph = new Paragraph(this.getReportDefinition());
        paragraph.setAlignment(this.alignment);
        paragraph.setLineSpacing(this.lineSpacingType, this.lineSpacing);
        paragraph.setIndentFirst(this.firstLineIndent);
        paragraph.setIndentLeft(this.leftIndent);
        paragraph.setIndentRight(this.rightIndent);
        paragraph.setSpacing(this.spaceBefore);
        paragraph.setReadingOrder(this.readingOrderType);
        //the new paragraph starts with one empty text element in the default format
        TextObject emptyTO = new TextObject("", new FontColourProperties(this.getReportDefinition().getDefaultFormat()), 0);
        paragraph.appendElement(emptyTO);
        targetTextObject.getParagraphs().insertParagraph(paragraph, this.paragraphIndex);
        
        if (logger.isEnabledFor(ReportCommand.debugLevel))
        {
            CommandLogger.logExecution(logger, ReportCommand.debugLevel, commandName, this, false, getLogArguments());
        }
    }
} //InsertParagraphCommand
