package com.dranetor.reports.common.io;

import java.io.IOException;

/**
 * A seekable store of bytes kept in memory: bytes are written and read at the current position,
 * and writing past the end makes the store longer.
 */
public class OutputStream2
{
    private byte[] data = new byte[1024];
    private int length;
    private long position;
    private final StringCodec decoder = new StringCodec();

    public long getPosition() throws IOException
    {
        return this.position;
    }

    public void seek(long position) throws IOException
    {
        this.position = position;
    }

    /** Moves to the end and returns that position. */
    public long seekToEnd()
    {
        this.position = this.length;
        return this.position;
    }

    public long length()
    {
        return this.length;
    }

    public void write(byte[] b)
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int count)
    {
        int end = (int) this.position + count;
        if (end > this.data.length)
        {
            byte[] grown = new byte[Math.max(end, this.data.length * 2)];
            System.arraycopy(this.data, 0, grown, 0, this.length);
            this.data = grown;
        }
        System.arraycopy(b, offset, this.data, (int) this.position, count);
        this.position = end;
        this.length = Math.max(this.length, end);
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    /** Reads up to count bytes; -1 at the end. */
    public int read(byte[] b, int offset, int count) throws IOException
    {
        if (this.position >= this.length)
        {
            return -1;
        }
        int n = (int) Math.min(count, this.length - this.position);
        System.arraycopy(this.data, (int) this.position, b, offset, n);
        this.position += n;
        return n;
    }

    /** Decodes the strings stored in this store. */
    public StringCodec getDecoder()
    {
        return this.decoder;
    }
}
