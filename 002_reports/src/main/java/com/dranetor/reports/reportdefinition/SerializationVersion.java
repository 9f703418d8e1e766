package com.dranetor.reports.reportdefinition;

/**
 * The record version the report file's records are written and read with (the 1792 every
 * record of the report definition passes).
 */
public enum SerializationVersion
{
    CURRENT(1792);

    private final int version;

    SerializationVersion(int version)
    {
        this.version = version;
    }

    public int getVersion()
    {
        return version;
    }
}
