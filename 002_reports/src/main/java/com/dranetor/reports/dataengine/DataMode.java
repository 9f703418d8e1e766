package com.dranetor.reports.dataengine;

/** What data a processor delivers: none, the records, or the group summaries only. */
public final class DataMode
{
    public static final DataMode NONE = new DataMode("NONE");
    public static final DataMode RECORDS = new DataMode("RECORDS");
    public static final DataMode SUMMARIES = new DataMode("SUMMARIES");

    private final String name;

    private DataMode(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return this.name;
    }
}
