package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A report object that shows a bitmap picture.
 * Callers cast report objects to it, so it is a kind of ReportObject.
 * Stored as record 0xaf: the common content, the picture (PictureObject.writePicture), then the
 * properties.
 */
public class BitmapObject extends PictureObject
{
    BitmapObject(SectionContract section)
    {
        super(section);
    }

    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    void writeContent(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException
    {
        writer.startRecord(0xaf, 1792, 1);
        super.writeContent(writer, definition);
        writePicture(writer);
        writer.endRecord();
        super.writeProperties(writer, definition);
    }

    /** The object's stream (ReportSection content): the common part, then the picture. */
    void writeTo(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
    {
        super.writeTo(writer);
        writePicture(writer);
    }

    void loadFromStream(RecordReader reader, SectionContract section) throws SerializationException, ReportException
    {
        super.loadFromStream(reader, section);
        readPicture(reader);
    }

    /** Reads a bitmap as writeContent wrote it (createFromReader has only peeked at record 0xaf). */
    static ReportObject load(RecordReader reader, ReportDefinition definition, ReportSection section) throws ReportException, SerializationException
    {
        BitmapObject bitmap = new BitmapObject(section);
        reader.readHeader();
        bitmap.readContent(reader, definition);
        bitmap.readPicture(reader);
        reader.endRecord();
        bitmap.readInSection(reader, definition, section);
        return bitmap;
    }
}
