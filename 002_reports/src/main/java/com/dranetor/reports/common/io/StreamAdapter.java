/*
 * Gives typed little-endian access to an OutputStream2, with writes and reads sharing the store's
 * single position. A value written is read back only after seeking to where it started. Byte
 * conversion goes to ByteCodec, and strings use the store's StringCodec, so the adapter keeps no
 * state of its own beyond the store.
 */
package com.dranetor.reports.common.io;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes little-endian values at the position of an OutputStream2.
 */
public class StreamAdapter implements StreamReader
{
    private final OutputStream2 stream;

    public StreamAdapter(OutputStream2 stream)
    {
        this.stream = stream;
    }

    public long getLength()
    {
        return this.stream.length();
    }

    public long getPosition() throws IOException
    {
        return this.stream.getPosition();
    }

    public void seek(long position) throws IOException
    {
        this.stream.seek(position);
    }

    public void write(byte[] b, int offset, int count)
    {
        this.stream.write(b, offset, count);
    }

    public void writeBoolean(boolean value)
    {
        // Writes one byte, 1 for true and 0 for false; readBoolean treats any nonzero byte as
        // true.
        this.stream.write(new byte[] { (byte) (value ? 1 : 0) });
    }

    public void writeShort(int value)
    {
        byte[] b = new byte[2];
        ByteCodec.writeShort(value, b, 0);
        this.stream.write(b);
    }

    public void writeInt(int value)
    {
        byte[] b = new byte[4];
        ByteCodec.writeInt32(value, b, 0);
        this.stream.write(b);
    }

    /**
     * Writes size (an int) and then the value in size bytes, in the form FieldValue.fromBytes
     * reads with this stream's string codec.
     */
    public void writeValue(ValueType type, FieldValue value, int size) throws IOException
    {
        // The size prefix tells a reader how many bytes the value takes. For example, size 8
        // writes 4 prefix bytes and then 8 value bytes, moving the position by 12.
        writeInt(size);
        byte[] b = new byte[size];
        FieldValue.toBytes(value, b, 0, size, type, getStringDecoder());
        write(b, 0, size);
    }

    public boolean readBoolean() throws IOException
    {
        byte[] b = new byte[1];
        readBytes(b, 0, 1);
        return b[0] != 0;
    }

    public int readInt() throws IOException
    {
        byte[] b = new byte[4];
        readBytes(b, 0, 4);
        return ByteCodec.readInt32(b, 0);
    }

    public void readBytes(byte[] b, int offset, int count) throws IOException
    {
        int done = 0;
        while (done < count)
        {
            // OutputStream2.read may return fewer bytes than asked, so the loop keeps reading.
            // Reaching the end of the store before count bytes throws EOFException, with the
            // position left at the end.
            int n = this.stream.read(b, offset + done, count - done);
            if (n < 0)
            {
                throw new EOFException();
            }
            done += n;
        }
    }

    /** Fills b. */
    public void readBytes(byte[] b) throws IOException
    {
        readBytes(b, 0, b.length);
    }

    public StringCodec getStringDecoder()
    {
        return this.stream.getDecoder();
    }

    /** The string codec of this stream's format (what FieldValue.fromBytes decodes its strings with). */
    public StringCodec getVersion()
    {
        // This is the same codec as getStringDecoder, held by the store and so shared by every
        // adapter over it.
        return getStringDecoder();
    }
}
