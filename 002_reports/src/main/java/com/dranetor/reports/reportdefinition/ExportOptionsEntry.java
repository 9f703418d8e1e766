package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The saved options (a stored Properties stream) of one exporter and export format of the report
 * document. Each entry is one record 374 between the list's count record 372 and closing record 373:
 * exporter id (length + bytes), format index, data (length + bytes).
 */
public class ExportOptionsEntry
{
    private final byte[] exporterId;
    private final int formatIndex;
    private byte[] data;

    public ExportOptionsEntry(byte[] exporterId, int formatIndex, byte[] data)
    {
        this.exporterId = exporterId;
        this.formatIndex = formatIndex;
        this.data = data;
    }

    /** The entry belongs to this exporter (same id bytes) and export format. */
    public boolean matches(byte[] exporterId, int formatIndex)
    {
        return this.formatIndex == formatIndex && Arrays.equals(this.exporterId, exporterId);
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    /** The exporter id as text (for messages). */
    public static String getExporterName(byte[] exporterId)
    {
        return exporterId == null ? "" : new String(exporterId, StandardCharsets.UTF_8);
    }

    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.startRecord(374, 1792, 0);
        writer.writeInt(this.exporterId.length);
        writer.writeBytes(this.exporterId);
        writer.writeInt(this.formatIndex);
        writer.writeInt(this.data.length);
        writer.writeBytes(this.data);
        writer.endRecord();
    }

    /** Reads an entry write wrote; an entry without data gives null (the list skips it). */
    public static ExportOptionsEntry read(RecordReader reader) throws SerializationException
    {
        reader.startRecord(374, 1792, 0);
        byte[] exporterId = reader.readBytes(reader.readInt());
        int formatIndex = reader.readInt();
        byte[] data = reader.readBytes(reader.readInt());
        reader.endRecord();
        if (data.length == 0)
        {
            return null;
        }
        return new ExportOptionsEntry(exporterId, formatIndex, data);
    }
}
