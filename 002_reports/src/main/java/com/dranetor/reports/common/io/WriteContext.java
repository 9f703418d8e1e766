package com.dranetor.reports.common.io;

/**
 * What a save passes to the parts it writes: a buffer they copy stream bytes through, shared so
 * that each copy does not make its own.
 */
public class WriteContext
{
    private final byte[] copyBuffer = new byte[4096];

    public byte[] getCopyBuffer()
    {
        return this.copyBuffer;
    }
}
