package com.dranetor.proxy.remoteagent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Records requests into a UTF-8 file, one entry per line.
 */
public class FileRequestRecorder implements RequestRecorder
{
    private Writer out;

    public void open(String fileName)
        throws IOException
    {
        if(out != null)
            out.close();
        out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
    }

    /**
     * Each entry is flushed at once, so the file holds everything recorded before a failure. A null
     * entry (such as the server name of the in-process server) is an empty line.
     */
    public void write(String text)
        throws IOException
    {
        if(out == null)
            throw new IOException("recorder not open");
        if(text != null)
            out.write(text);
        out.write('\n');
        out.flush();
    }
}
