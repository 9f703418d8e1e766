package com.dranetor.reports.common.io;

import com.dranetor.reports.common.storage.StreamInfo;

import java.io.IOException;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * Copies the bytes of a stream somewhere else.
 */
public final class StreamCopy
{
    /** Where copied bytes go. */
    public interface Destination
    {
        void write(byte[] b, int offset, int count) throws IOException;
    }

    private StreamCopy()
    {
    }

    /**
     * Copies length bytes of source from offset on to destination, through buffer (source is left
     * after the bytes read).
     */
    public static void copy(OutputStream2 source, long offset, long length, Destination destination, byte[] buffer)
        throws IOException
    {
        source.seek(offset);
        long left = length;
        while (left > 0)
        {
            int n = source.read(buffer, 0, (int) Math.min(left, buffer.length));
            if (n < 0)
            {
                throw new IOException("the range ends after the stream");
            }
            destination.write(buffer, 0, n);
            left -= n;
        }
    }

    /**
     * Appends the stored stream that source describes (in sourceDirectory) to the end of output;
     * target's byte length becomes output's new length.
     */
    public static void copy(StreamInfo source, DirectoryEntry sourceDirectory, StreamInfo target, OutputStream2 output)
        throws IOException
    {
        InputStream2 in = new InputStream2(StorageStreams.openDocument(sourceDirectory, source.getStreamName()));
        byte[] data;
        try
        {
            data = IOUtil.readFully(in);
        }
        finally
        {
            in.close();
        }
        output.seekToEnd();
        output.write(data);
        target.setByteLength((int) output.length());
    }
}
