package com.dranetor.reports.common.serialization;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecordReader over an input stream that StreamRecordWriter wrote.
 */
public class StreamRecordReader implements RecordReader
{
    private final InputStream in;
    /** Stream position of the end of each open record, innermost last. */
    private final List<Long> recordEnds = new ArrayList<Long>();
    private long position;

    /**
     * @param in the stream a StreamRecordWriter wrote to
     * @param version the format version the stream was written with; each record carries its
     *        own version, which startRecord checks
     */
    public StreamRecordReader(InputStream in, int version)
    {
        this.in = in.markSupported() ? in : new BufferedInputStream(in);
    }

    // ---- records ----

    /** Opens the next record whatever its type, and returns its header (filled into header if given). */
    public RecordHeader readHeader(RecordHeader header) throws SerializationException
    {
        return open(peekRecord(header == null ? new RecordHeader() : header));
    }

    /** Fills header with the next record's header without consuming it. */
    public RecordHeader peekRecord(RecordHeader header) throws SerializationException
    {
        if (remaining() < RecordHeader.HEADER_SIZE)
        {
            throw new UnexpectedRecordException("no record left");
        }
        byte[] b = new byte[RecordHeader.HEADER_SIZE];
        this.in.mark(b.length);
        read(b);
        try
        {
            this.in.reset();
        }
        catch (IOException e)
        {
            throw new SerializationException(e);
        }
        this.position -= b.length;
        header.type = getShort(b, 0) & 0xffff;
        header.version = getShort(b, 2) & 0xffff;
        header.length = getInt(b, 4);
        return header;
    }

    /** Skips what is left of the innermost open record and closes it. */
    public void endRecord() throws SerializationException
    {
        if (this.recordEnds.isEmpty())
        {
            throw new SerializationException("endRecord without an open record");
        }
        skip(remaining());
        this.recordEnds.remove(this.recordEnds.size() - 1);
    }

    /**
     * The number of bytes left in the innermost open record; when none is open, 0 at the end of
     * the stream and Integer.MAX_VALUE otherwise, since a stream cannot tell how much is left.
     */
    public int remaining() throws SerializationException
    {
        if (this.recordEnds.isEmpty())
        {
            try
            {
                this.in.mark(1);
                int next = this.in.read();
                this.in.reset();
                return next < 0 ? 0 : Integer.MAX_VALUE;
            }
            catch (IOException e)
            {
                throw new SerializationException(e);
            }
        }
        return (int) (this.recordEnds.get(this.recordEnds.size() - 1).longValue() - this.position);
    }

    /** Closes the stream. */
    public void close() throws SerializationException
    {
        try
        {
            this.in.close();
        }
        catch (IOException e)
        {
            throw new SerializationException(e);
        }
    }

    // ---- values ----

    public byte[] readBytes(int count) throws SerializationException
    {
        byte[] b = new byte[count];
        read(b);
        return b;
    }

    // ---- bytes ----

    private RecordHeader open(RecordHeader header) throws SerializationException
    {
        skip(RecordHeader.HEADER_SIZE);
        if (header.length < 0 || header.length > remaining())
        {
            throw new SerializationException("record " + header.type + " is longer than what encloses it");
        }
        this.recordEnds.add(Long.valueOf(this.position + header.length));
        return header;
    }

    private void read(byte[] b) throws SerializationException
    {
        if (!this.recordEnds.isEmpty() && b.length > remaining())
        {
            throw new SerializationException("read past the end of the record");
        }
        try
        {
            int done = 0;
            while (done < b.length)
            {
                int n = this.in.read(b, done, b.length - done);
                if (n < 0)
                {
                    throw new SerializationException("unexpected end of stream");
                }
                done += n;
            }
        }
        catch (IOException e)
        {
            throw new SerializationException(e);
        }
        this.position += b.length;
    }

    private void skip(int count) throws SerializationException
    {
        if (count > 0)
        {
            read(new byte[count]);
        }
    }

    private static int getShort(byte[] b, int at)
    {
        return (short) ((b[at] & 0xff) | (b[at + 1] << 8));
    }

    private static int getInt(byte[] b, int at)
    {
        return (getShort(b, at) & 0xffff) | (getShort(b, at + 2) << 16);
    }
}
