package com.dranetor.reports.reportdefinition;

/**
 * Builds a new FormattedText paragraph by paragraph: addBlock starts a paragraph with the
 * format of the given one, the add methods append elements to it (adjacent text runs of the same
 * font, colour and flags merge), swapBuffer hands the result over and starts an empty one.
 * Elements taken from another text are copied, so merging never changes the source.
 */
public class ReportElementBuilder
{
    private FormattedText buffer = new FormattedText();
    /** The paragraph being filled; null after flushCurrent (the next element opens a new one). */
    private Paragraph current;

    public void addBlock(Paragraph format)
    {
        this.current = Paragraph.copy(format);
        this.buffer.appendParagraph(this.current);
    }

    /** Appends a copy of the element, merged with the last run where the fonts allow. */
    public void addElement(ParagraphElement element)
    {
        ParagraphElement copy = element;
        if (element instanceof TextObject)
        {
            copy = TextObject.copy((TextObject) element);
        }
        else if (element instanceof ReportAreaObject)
        {
            copy = ReportAreaObject.copy((ReportAreaObject) element);
        }
        openParagraph().appendElement(copy);
    }

    /** Appends the element as it is, never merged into the previous run (paragraph markers). */
    public void addTextElement(ParagraphElement element)
    {
        openParagraph().addElement(element);
    }

    /** Appends text as runs in the given font; each line break starts a paragraph of the same format. */
    public void addText(String text, FontColourProperties fontColour, int flags, boolean trimTrailingNewline)
    {
        openParagraph();
        this.buffer.appendTextRuns(text, fontColour, flags, trimTrailingNewline);
        this.current = this.buffer.getParagraph(this.buffer.getParagraphCount() - 1);
    }

    /**
     * Appends text read as the interpretation says (StringFieldProperties.TextInterpretationType
     * value): plain text as addText; rtf or html converted into runs and paragraphs, the first
     * converted paragraph continuing the current one.
     */
    public void addInterpretedText(String text, FontColourProperties fontColour, int flags, boolean trimTrailingNewline,
            ReportDefinition document, int interpretation)
    {
        StringFieldProperties.TextInterpretationType type = StringFieldProperties.TextInterpretationType.fromInt(interpretation);
        if (type == StringFieldProperties.TextInterpretationType.uninterpreted)
        {
            addText(text, fontColour, flags, trimTrailingNewline);
            return;
        }
        FormattedText converted = FormattedText.createInterpreted(text, fontColour, flags, null, document, type);
        for (int i = 0; i < converted.getParagraphCount(); i++)
        {
            Paragraph paragraph = converted.getParagraph(i);
            if (i > 0)
            {
                addBlock(paragraph);
            }
            for (int j = 0; j < paragraph.getElementCount(); j++)
            {
                addElement(paragraph.getElement(j));
            }
        }
    }

    /** The number of elements in the paragraph being filled. */
    public int getCount()
    {
        return this.current == null ? 0 : this.current.getElementCount();
    }

    /** Closes the paragraph being filled: elements added before the next addBlock start a new one. */
    public void flushCurrent()
    {
        this.current = null;
    }

    /** Returns the text built so far and starts an empty one. */
    public FormattedText swapBuffer()
    {
        FormattedText result = this.buffer;
        this.buffer = new FormattedText();
        this.current = null;
        return result;
    }

    private Paragraph openParagraph()
    {
        if (this.current == null)
        {
            int count = this.buffer.getParagraphCount();
            this.current = count == 0 ? new Paragraph((ReportDefinition) null)
                    : Paragraph.copy(this.buffer.getParagraph(count - 1));
            this.buffer.appendParagraph(this.current);
        }
        return this.current;
    }
}
