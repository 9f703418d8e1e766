package com.dranetor.reports.common.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that also reads the little-endian numbers the engine stores, and can go to a
 * position counted from where the stream started.
 */
public class InputStream2 extends FilterInputStream
{
    public InputStream2(InputStream in)
    {
        super(in.markSupported() ? in : new BufferedInputStream(in));
        this.in.mark(Integer.MAX_VALUE);
    }

    /** Goes to position bytes from the start of the stream. */
    public void seek(long position) throws IOException
    {
        this.in.reset();
        skip((int) position);
    }

    /** Fills b completely. */
    public void readFully(byte[] b) throws IOException
    {
        int done = 0;
        while (done < b.length)
        {
            int n = read(b, done, b.length - done);
            if (n < 0)
            {
                throw new EOFException();
            }
            done += n;
        }
    }

    /** A signed 16-bit value. */
    public int readShort() throws IOException
    {
        byte[] b = new byte[2];
        readFully(b);
        return ByteCodec.readInt16(b, 0);
    }

    public int readInt() throws IOException
    {
        byte[] b = new byte[4];
        readFully(b);
        return ByteCodec.readInt32(b, 0);
    }

    /** Skips exactly count bytes. */
    public void skip(int count) throws IOException
    {
        readFully(new byte[count]);
    }

    /** Closes the stream; callers that are done with it release it. */
    public void release() throws IOException
    {
        close();
    }
}
