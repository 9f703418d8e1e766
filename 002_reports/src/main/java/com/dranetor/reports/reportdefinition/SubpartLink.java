package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The subpart a linked formula (SubreportLinkFormula) refers to, kept by name. Stored as record
 * 283 holding the name (this program's layout: written and read back symmetrically).
 */
public class SubpartLink
{
    private final String name;

    public SubpartLink(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public static SubpartLink read(RecordReader reader, ReportDefinition rd) throws SerializationException
    {
        reader.startRecord(283, 1792, 0);
        String name = reader.readString();
        reader.endRecord();
        return new SubpartLink(name);
    }

    public void writeTo(ObjectWriter writer, ReportDefinition rd) throws SerializationException
    {
        writer.startRecord(283, 1792, 0);
        writer.writeString(name);
        writer.endRecord();
    }
}
