/*
 * Stream helpers; readFully drains an input stream into one byte array.
 */
package com.dranetor.reports.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtil
{
    private IOUtil()
    {
    }

    /** Everything left in the stream. */
    public static byte[] readFully(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Stops only when read returns a negative count; a count of zero just loops again, and the
        // buffer size limits each chunk, not the total.
        while ((n = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
