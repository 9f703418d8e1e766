package com.dranetor.reports.reportdefinition;

/**
 * The base of the commands on the text of a text object (paragraphs, embedded fields, fonts).
 */
public abstract class ReportCommand2 extends ReportCommand
{
    private final TextObject2 target;
    private final boolean unified;

    protected ReportCommand2(ReportDocument document, String commandName, TextObject2 target, boolean unified)
    {
        super(document, commandName);
        this.target = target;
        this.unified = unified;
    }

    protected TextObject2 getTargetObject()
    {
        return target;
    }

    protected TextObject2 getTarget()
    {
        return target;
    }

    public boolean isUnified()
    {
        return unified;
    }

    /** The base has nothing to prepare; text commands check their paragraph index here. */
    public void prepare() throws com.dranetor.reports.common.InvalidArgumentException
    {
    }

    /** The text object the command works on. */
    public ReportObject getReportObject()
    {
        return target;
    }

    public ReportDefinition getReport()
    {
        return getReportDefinition();
    }

    /** The command's state as its log lines show it: the target text object. */
    protected String describeState()
    {
        return "target=" + target;
    }

    /** The paragraph index check of the text commands (Validator.checkParagraphIndex). */
    static final Validator paragraphChecker = new Validator();

    /** The argument checks of the text commands (Validator). */
    static final Validator validator = paragraphChecker;

    /** Applies the text changes the commands share. */
    static final TextApplier applier = new TextApplier();

    static final class TextApplier
    {
        private TextApplier()
        {
        }

        /** Inserts an empty paragraph at the index (an index outside the paragraphs appends it). */
        void insertParagraph(int paragraphIndex, TextObject2 textObject)
        {
            textObject.getParagraphs().insertParagraph(new Paragraph(textObject.getReportModel()), paragraphIndex);
        }

        /**
         * Sets the indents on the target: on a field object's string properties, or on every
         * paragraph of a text object.
         */
        void applyIndentation(ReportObject target, int leftIndent, int rightIndent, int firstLineIndent) throws com.dranetor.reports.common.CommandException
        {
            if (target.isFieldObject())
            {
                FieldObject fieldObject = (FieldObject) target;
                FieldProperties formulas = fieldObject.getFormulaSet();
                StringFieldProperties properties = formulas.getStringProperties();
                properties.setFirstLineIndent(firstLineIndent);
                properties.setLeftIndent(leftIndent);
                properties.setRightIndent(rightIndent);
                fieldObject.setFormulas(formulas);
            }
            else if (target.isTextObject())
            {
                FormattedText paragraphs = ((TextObject2) target).getParagraphs();
                for (int i = 0; i < paragraphs.getParagraphCount(); i++)
                {
                    Paragraph paragraph = paragraphs.getParagraph(i);
                    paragraph.setIndentFirst(firstLineIndent);
                    paragraph.setIndentLeft(leftIndent);
                    paragraph.setIndentRight(rightIndent);
                }
            }
        }
    }

    /** The check of a text selection range (start 0 or more, end not before start). */
    static final class RangeValidator
    {
        private RangeValidator()
        {
        }

        static void validate(int startPos, int endPos) throws com.dranetor.reports.common.InvalidArgumentException
        {
            Validator.checkRange(startPos, endPos);
        }
    }
}
