package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.io.StreamIndex;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The document's store of saved records, written after the formula table (records 276/277) and
 * before the data version. Its records are kept as the index of the stored record stream
 * (stream id, record count, start, size; the same four values saved batch indexes keep), loaded
 * and saved as one record. A subdocument whose store holds no records is marked as having no data.
 */
public class DataStore
{
    private static final int RECORD_TYPE = 279;

    final StreamIndex records = new StreamIndex();

    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.startRecord(RECORD_TYPE, 1792, 4);
        writer.writeInt(records.getId());
        writer.writeInt(records.getCount());
        writer.writeInt(records.getStart());
        writer.writeInt(records.getSize());
        writer.endRecord();
    }

    public void read(RecordReader reader) throws SerializationException
    {
        reader.startRecord(RECORD_TYPE, 1792, 101);
        records.setId(reader.readInt());
        records.setCount(reader.readInt());
        records.setStart(reader.readInt());
        records.setMaxSize(reader.readInt());
        reader.endRecord();
    }
}
