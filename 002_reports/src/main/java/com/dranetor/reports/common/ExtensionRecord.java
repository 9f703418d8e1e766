package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A record a report object writes after its properties to leave room for later additions; this
 * program puts nothing in it. Reading skips the record whatever its type and content, so records
 * that hold more read as well. The type id is not known from the callers: TYPE marks it here.
 */
public class ExtensionRecord {
    static final int TYPE = 0;
    private static final int VERSION = 1792;

    public void write(ObjectWriter writer) throws SerializationException {
        writer.startRecord(TYPE, VERSION, 1);
        writer.endRecord();
    }

    public static void read(RecordReader reader) throws SerializationException {
        reader.skipRecord();
    }
}
