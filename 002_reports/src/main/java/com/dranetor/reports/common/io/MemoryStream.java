package com.dranetor.reports.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An output stream kept in memory, whose bytes can then be read back as an input stream (for
 * example what an ObjectWriter wrote, for a RecordReader).
 */
public class MemoryStream extends ByteArrayOutputStream
{
    /**
     * The bytes written so far, as a stream that supports mark/reset (reset goes back to the
     * start).
     */
    public InputStream toInputStream() throws IOException
    {
        return new ByteArrayInputStream(toByteArray());
    }

    public InputStream getInputStream() throws IOException
    {
        return toInputStream();
    }
}
