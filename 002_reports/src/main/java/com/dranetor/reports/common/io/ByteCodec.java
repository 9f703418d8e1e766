package com.dranetor.reports.common.io;

/**
 * Puts numbers into byte arrays and takes them out again, little-endian (the byte order of
 * InputStream2 and StreamAdapter).
 */
public final class ByteCodec
{
    private ByteCodec()
    {
    }

    public static void writeShort(int value, byte[] b, int offset)
    {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt16(int value, byte[] b, int offset)
    {
        writeShort(value, b, offset);
    }

    public static void writeInt32(int value, byte[] b, int offset)
    {
        writeShort(value, b, offset);
        writeShort(value >> 16, b, offset + 2);
    }

    /** Writes the low 32 bits of value. */
    public static void writeInt(long value, byte[] b, int offset)
    {
        writeInt32((int) value, b, offset);
    }

    /** Writes the low 32 bits of value, which callers hold unsigned in a long. */
    public static void writeUInt32(long value, byte[] b, int offset)
    {
        writeInt32((int) value, b, offset);
    }

    /** A signed 16-bit value. */
    public static int readInt16(byte[] b, int offset)
    {
        return (short) ((b[offset] & 0xff) | (b[offset + 1] << 8));
    }

    public static int readInt32(byte[] b, int offset)
    {
        return (readInt16(b, offset) & 0xffff) | (readInt16(b, offset + 2) << 16);
    }
}
