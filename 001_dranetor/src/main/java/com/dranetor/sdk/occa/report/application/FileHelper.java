/*
 * Static helpers with no instances: one reads a whole file into an array sized from the file's
 * length, and the other writes an array to a file. Each closes its stream in finally, even when an
 * IO error occurs.
 */
package com.dranetor.sdk.occa.report.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole files.
 */
final class FileHelper
{
    private FileHelper()
    {
    }

    static byte[] readBytes(String fileName)
        throws IOException
    {
        File file = new File(fileName);
        byte[] bytes = new byte[(int)file.length()];
        InputStream in = new FileInputStream(file);
        try
        {
            int n = 0;
            // read may return fewer bytes than asked, so the loop repeats until the array is full;
            // a -1 before that means the stream ended short of the length measured earlier.
            while(n < bytes.length)
            {
                int read = in.read(bytes, n, bytes.length - n);
                if(read < 0)
                    throw new IOException("unexpected end of " + fileName);
                n += read;
            }
        }
        finally
        {
            in.close();
        }
        return bytes;
    }

    static void writeBytes(byte[] bytes, String fileName)
        throws IOException
    {
        OutputStream out = new FileOutputStream(fileName);
        try
        {
            out.write(bytes);
        }
        finally
        {
            out.close();
        }
    }
}
