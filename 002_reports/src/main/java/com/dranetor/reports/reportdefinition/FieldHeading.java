package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;

import java.io.IOException;
import java.io.InputStream;

/** <P>
 * A Field Heading is a text report object that holds the heading text
 * shown as a label for a field.
 * </P>
 */

public
class FieldHeading
    extends TextObject2
{

    /**
     * Creates a heading in the given section with the given text.
     */
    protected
    FieldHeading(ReportSection depthReference, String text)
    {
        super(depthReference);
        headingText = text;
    }

    public static FieldHeading create(ReportSection depthReference)
    {
        Assert.isTrue(depthReference !=null);
        // The explicit check rejects null whatever Assert.isTrue does.
        if (depthReference ==null) throw new NullPointerException();

        // A heading created this way starts with empty text.
        return new FieldHeading(depthReference, "");
    }

    public static FieldHeading createWithText(String text, ReportSection depthReference,
        String referenceName)
    {
        FieldHeading newObj = new FieldHeading(depthReference, text);

        FontManager FM = depthReference.getDocument().getFontManager();

        newObj.initText(referenceName, depthReference.getDocument().getFont(3),
            new FontColourProperties(FM, true).getColour());
        return newObj;
    }

    /**
     * Always true for a field heading.
     */
    @Override
    public boolean isGraphicsObject()
    {
        return true;
    }

    /**
     * Retrieves the text to display
     */
    @Override
    public String getText()
    {
        return headingText;
    }

    @Override
    public void setText(String text)
    {
        headingText = text;
    }

    /**
     * Heading do not support embedded fields
     */
    @Override
    public boolean isEmbedded()
    {
        // Heading do not support embedded fields
        return false;
    }

    /**
     * Retrieves the name of this report object.
     */
    @Override
    public String getObjectName()
    {
        String name = getLocalizedString("FIELDHEADINGCAPITAL");
    // Calling this getter also stores the localized name as the object name.
    setObjectName(name);
    return name;
    }

    protected void storeExtra(ObjectWriter objectStream)
    throws ReportException
    {
        // The tag numbers must match the readInt in readContent.
        objectStream.startRecord(358, 1792, 4);
        objectStream.writeString(headingText);

        objectStream.endRecord();
    }

    private
    void readContent(RecordReader objectStream)
    throws ReportException
    {
        objectStream.readInt(358, 1792, 166);

        headingText = objectStream.readString();

        objectStream.readStart();
    }

    /**
     * Returns a new TextObject2 object from the content of the original
     * Field Heading.
     *
     * @param orig the original report object to read from.
     *
     * @return a text object.
     *
     * @exception ReportException thrown when any error occurs reading
     * the original object.
     */
    static
    TextObject2 readFrom(RecordReader in, TextObject2 orig)
    throws ReportException
    {

        // The heading is built in the original's section, and its own record is read first.
        FieldHeading heading =
            new FieldHeading(orig.getSection(), "");
        heading.readContent(in);

        // write the original object and the heading text to a temporary stream
        MemoryStream memoryStream = new MemoryStream();
        ObjectWriter tempOut = new StreamRecordWriter(memoryStream, 1792);

        try
        {
            orig.writeTo(tempOut);
        }
        catch (ReportLoadException e)
        {
            throw new ReportException(e);
        }


        // Written after the original's body, so loadFromStream reads it last, the same layout
        // writeTo produces.
        tempOut.writeString(heading.getText());


        tempOut.close();

        InputStream rawIn;

        try
        {
            rawIn = memoryStream.getInputStream();
            // remove record header
            rawIn.skip(2);
        }
        catch (IOException e)
        {
            throw new ReportException(e);
        }

        // The reader starts past the skipped header, where loadFromStream expects the object body.
        RecordReader reader = new StreamRecordReader(rawIn, 1792);

        // read the temporary stream back into the heading
        heading.loadFromStream(reader, orig.getSection());


        // make replaced object have same format properties as original object
        heading.getFormatProperties().copyFrom(orig.getFormatProperties());

        // cleanup our memory streams

        tempOut.dispose();
        reader.dispose();

        try
        {
            // The streams are closed only after the writer and reader have been disposed.
            rawIn.close();
            memoryStream.close();
        }
        catch (IOException e)
        {
            throw new ReportException(e);
        }

        return heading;
    }

    /**
     * Serializes this object.
     * <p/>
     * @param out the write stream.
     * @exception ReportException
     * @exception SerializationException
     */
    public
    void writeTo(ObjectWriter out)
    throws ReportException, SerializationException, ReportLoadException
    {
        super.writeTo(out);

        // write Field Heading specific contents
        out.writeString(headingText);
    }


    /**
     * For de-serializing values. Used by other classes in this package to read in
     * objects from the stream.
     */
    void loadFromStream(
        RecordReader reader,
        ReportContext3 targetContext)
    throws
    SerializationException,
    ReportException
        {
        Assert.isTrue(targetContext instanceof ReportSection);

        super.loadFromStream(reader, targetContext);
        // Read after the base content, matching the order in writeTo.
        headingText = reader.readString();
    }

    protected String headingText;
}
