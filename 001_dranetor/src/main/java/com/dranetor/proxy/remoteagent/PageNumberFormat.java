package com.dranetor.proxy.remoteagent;

/**
 * How the server returns page numbers in a viewing reply.
 */
public enum PageNumberFormat
{
    text(0);

    private final int value;

    private PageNumberFormat(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
