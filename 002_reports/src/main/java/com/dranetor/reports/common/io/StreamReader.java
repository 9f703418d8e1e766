package com.dranetor.reports.common.io;

import java.io.IOException;

/**
 * Reads little-endian values at a position of a seekable store (see StreamAdapter).
 */
public interface StreamReader
{
    long getPosition() throws IOException;

    void seek(long position) throws IOException;

    boolean readBoolean() throws IOException;

    int readInt() throws IOException;

    /** Reads exactly count bytes into b from offset on. */
    void readBytes(byte[] b, int offset, int count) throws IOException;

    StringCodec getStringDecoder();
}
