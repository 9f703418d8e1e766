package com.dranetor.reports.common.io;

/**
 * Strings as stored in the engine's streams: UTF-16 little-endian, two bytes a char.
 */
public class StringCodec
{
    /** Puts the chars of s into b from offset on (2 * s.length() bytes). */
    public static void encode(String s, byte[] b, int offset)
    {
        for (int i = 0; i < s.length(); i++)
        {
            ByteCodec.writeShort(s.charAt(i), b, offset + 2 * i);
        }
    }

    /** The string held in length bytes of b from offset on; a trailing NUL char is kept. */
    public String decode(byte[] b, int offset, int length)
    {
        char[] chars = new char[length / 2];
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) ByteCodec.readInt16(b, offset + 2 * i);
        }
        return new String(chars);
    }
}
