package com.dranetor.reports.common.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ObjectWriter over an output stream. An open record is kept in memory until endRecord, which
 * writes its header (with the body length) and body to the enclosing record or the stream.
 */
public class StreamRecordWriter implements ObjectWriter
{
    private final OutputStream out;
    private final int version;
    /** The open records, innermost last. */
    private final List<OpenRecord> records = new ArrayList<OpenRecord>();
    private int topLevelRecords;
    private boolean closed;

    private static final class OpenRecord
    {
        final int type;
        final int version;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        OpenRecord(int type, int version)
        {
            this.type = type;
            this.version = version;
        }
    }

    /**
     * @param out where the records go
     * @param version the format version of the stream; a reader must be built with the same one
     */
    public StreamRecordWriter(OutputStream out, int version)
    {
        this.out = out;
        this.version = version;
    }

    public int getVersion()
    {
        return this.version;
    }

    /** The number of records written so far at the top level of the stream. */
    public int getCurrentIndex()
    {
        return this.topLevelRecords;
    }

    // ---- records ----

    public void startRecord(int type, int version, int kind) throws SerializationException
    {
        checkOpen();
        this.records.add(new OpenRecord(type, version));
    }

    /** Closes the innermost open record and writes it, header first, to the enclosing one. */
    public void endRecord() throws SerializationException
    {
        checkOpen();
        if (this.records.isEmpty())
        {
            throw new SerializationException("endRecord without an open record");
        }
        OpenRecord record = this.records.remove(this.records.size() - 1);
        byte[] body = record.body.toByteArray();
        byte[] header = new byte[RecordHeader.HEADER_SIZE];
        putShort(header, 0, record.type);
        putShort(header, 2, record.version);
        putInt(header, 4, body.length);
        put(header, 0, header.length);
        put(body, 0, body.length);
        if (this.records.isEmpty())
        {
            this.topLevelRecords++;
        }
    }

    /** Flushes and closes the stream. Every record must have been closed. */
    public void close() throws SerializationException
    {
        if (this.closed)
        {
            return;
        }
        if (!this.records.isEmpty())
        {
            throw new SerializationException("close with " + this.records.size() + " record(s) still open");
        }
        this.closed = true;
        try
        {
            this.out.close();
        }
        catch (IOException e)
        {
            throw new SerializationException(e);
        }
    }

    /** Writes the bytes as they are, with no length in front. */
    public void writeBytes(byte[] bytes) throws SerializationException
    {
        put(bytes, 0, bytes.length);
    }

                    

                

    // ---- bytes ----

    private void put(byte[] b, int off, int len) throws SerializationException
    {
        checkOpen();
        if (!this.records.isEmpty())
        {
            this.records.get(this.records.size() - 1).body.write(b, off, len);
            return;
        }
        try
        {
            this.out.write(b, off, len);
        }
        catch (IOException e)
        {
            throw new SerializationException(e);
        }
    }

    private void checkOpen() throws SerializationException
    {
        if (this.closed)
        {
            throw new SerializationException("writer is closed");
        }
    }

    private static void putShort(byte[] b, int at, int value)
    {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int at, int value)
    {
        putShort(b, at, value);
        putShort(b, at + 2, value >> 16);
    }
}
