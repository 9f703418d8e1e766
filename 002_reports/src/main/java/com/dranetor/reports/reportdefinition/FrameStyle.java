package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The style of an OLAP grid's row or column frame (OlapGridObject.readGrid reads a counted list
 * of them). Nothing reads its parts, so the record is kept as stored: its type, version and body.
 */
public class FrameStyle
{
    private int recordType;
    private int recordVersion;
    private byte[] body = new byte[0];

    /** Reads one frame style record (whatever its type) and keeps it as stored. */
    static FrameStyle read(RecordReader reader) throws SerializationException
    {
        FrameStyle style = new FrameStyle();
        RecordHeader header = reader.readHeader(new RecordHeader());
        style.recordType = header.type;
        style.recordVersion = header.version;
        style.body = reader.readBytes(reader.remaining());
        reader.endRecord();
        return style;
    }

    int getRecordType()
    {
        return recordType;
    }

    int getRecordVersion()
    {
        return recordVersion;
    }

    byte[] getBody()
    {
        return body.clone();
    }
}
