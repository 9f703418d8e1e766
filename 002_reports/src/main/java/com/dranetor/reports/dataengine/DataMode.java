package com.dranetor.reports.dataengine;

/** What data a processor delivers: none, the records, or the group summaries only. */
public final class DataMode
{
    public static final DataMode NONE = new DataMode("NONE", false);
    public static final DataMode RECORDS = new DataMode("RECORDS", false);
    /** Group summaries are known only once the group's last record is read: pending until then. */
    public static final DataMode SUMMARIES = new DataMode("SUMMARIES", true);
    /** The mode a formatted object starts with before a processor gives it data. */
    public static final DataMode DEFAULT = NONE;

    private final String name;
    private final boolean pending;

    private DataMode(String name, boolean pending)
    {
        this.name = name;
        this.pending = pending;
    }

    public boolean isPending()
    {
        return this.pending;
    }

    /** The sub-range of the data shown: 0 for all of it. */
    public int getMode()
    {
        return 0;
    }

    public String toString()
    {
        return this.name;
    }
}
