/*
 * A run of text within a paragraph, with font and colour properties and flags kept by the
 * superclass. setText turns null into an empty string, and getKind and getLength both report the
 * text's length. isEmptyTextElement merges another text run into this one where it can, and
 * returns true when the other run can be dropped. Text and flags are serialised as a string
 * followed by an int. This happens both inside the font and colour block and in the element's own
 * record, and reading the element's record treats the flags as optional.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class TextObject extends ParagraphElement
{
    private String text;

    public int getKind()
    {
        return this.getText().length();
    }

    public String getText()
    {
        return this.text;
    }

    void setText(final String text)
    {
        // Null becomes an empty string, so length calls on the text set here do not fail.
        this.text = ((text == null) ? "" : text);
    }

    static TextObject copy(final TextObject textObject)
    {
        final TextObject copy = new TextObject(textObject.getText(), textObject.getFontColourProperties(), textObject.getFlags());
        return copy;
    }

    /**
     * Returns false for anything that is not a TextObject and true with no change when the other
     * run is empty. Otherwise it merges the other run's text into this run and returns true,
     * unless the formatting differs.
     */
    protected boolean isEmptyTextElement(final ParagraphElement paragraphElement)
    {
        if (!(paragraphElement instanceof TextObject))
        {
            return false;
        }
        final TextObject textObject = (TextObject)paragraphElement;
        if (textObject.getText().length() == 0)
        {
            return true;
        }
        // An empty run takes the other run's formatting and text outright, whatever they are.
        if (this.text.length() == 0)
        {
            this.setFontColourProperties(textObject.getFontColourProperties());
            this.setFlags(textObject.getFlags());
            this.text = textObject.getText();
            return true;
        }
        // Only elements with the same font, colour and flags are merged
        final FontColourProperties getFontColourProperties = textObject.getFontColourProperties();
        // Font and colour are compared with !=; any difference there, or different flags, leaves
        // both runs unchanged.
        if (getFontColourProperties.getFont() != this.getFontColourProperties().getFont() || getFontColourProperties.getColour() != this.getFontColourProperties().getColour() || textObject.getFlags() != this.getFlags())
        {
            return false;
        }
        this.text += textObject.getText();
        return true;
    }

    /**
     * Positions below zero insert at the start and positions past the end append. Example: "abc"
     * with "X" at 1 gives "aXbc", at -2 gives "Xabc" and at 9 gives "abcX".
     */
    void insertText(final String inserted, final int position)
    {
        final String current = this.getText();
        if (position <= 0)
        {
            this.setText(inserted + current);
        }
        else if (position >= current.length())
        {
            this.setText(current + inserted);
        }
        else
        {
            this.setText(current.substring(0, position) + inserted + current.substring(position));
        }
    }

    private void writeText(final ObjectWriter reportWriter) throws ReportException, SerializationException
    {
        // readText reads these back in the same order: the string, then the int flags.
        reportWriter.writeString(this.text);
        reportWriter.writeInt(this.getFlags());
    }

    void writeFontColour(final ObjectWriter reportWriter) throws ReportException, SerializationException
    {
        super.writeFontColour(reportWriter);
        this.writeText(reportWriter);
    }

    private void readText(final RecordReader reportReader) throws ReportException, SerializationException
    {
        this.text = reportReader.readString();
        this.setFlags(reportReader.readInt());
    }

    void readFontColour(final RecordReader reportReader, final ReportSection reportSection) throws ReportException, SerializationException
    {
        super.readFontColour(reportReader, reportSection);
        this.readText(reportReader);
    }

    void writeElement(final ObjectWriter objectWriter, final ReportDefinition reportDefinition) throws ReportException, SerializationException
    {
        objectWriter.startRecord(194, 1792, 4);
        this.writeText(objectWriter);
        objectWriter.endRecord();
        super.writeFontSection(objectWriter, reportDefinition);
        objectWriter.startRecord(195, 1792, 0);
        objectWriter.endRecord();
    }

    static ParagraphElement readParagraphElement(final RecordReader recordReader, final Paragraph paragraph, final ReportDefinition reportDefinition) throws ReportException, SerializationException
    {
        final TextObject textObject = new TextObject();
        textObject.readFrom(recordReader, paragraph, reportDefinition);
        return textObject;
    }

    void readFrom(final RecordReader recordReader, final Paragraph paragraph, final ReportDefinition reportDefinition) throws ReportException, SerializationException
    {
        this.text = recordReader.readString();
        // The flags are optional in the stored record
        if (recordReader.getRemainingSize() > 0)
        {
            // When the record ends right after the text, the flags keep whatever value they
            // already had.
            this.setFlags(recordReader.readInt());
        }
        recordReader.endRecord();
        // The font and colour block follows the text record, then comes the closing record that
        // writeElement writes last.
        super.readFontColourBlock(recordReader, reportDefinition);
        recordReader.readRecord(195, 1792, 101);
        recordReader.endRecord();
    }

    /**
     * Leaves text null until readFrom sets it.
     */
    TextObject()
    {
    }

    TextObject(final String text, final FontColourProperties fontColourProperties, final int flags)
    {
        super(fontColourProperties, flags);
        this.setText(text);
    }

    /** The length of the run's text (= getKind, the element length of a paragraph). */
    public int getLength()
    {
        return getKind();
    }
}
