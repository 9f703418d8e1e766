package com.dranetor.reports.dataengine;

/**
 * Whether a formatted object's data is final or still pending (its value is known only when later
 * records are read, as with print-time totals), and which part of a range it shows.
 */
public final class ResultMode
{
    public static final ResultMode DEFAULT = new ResultMode(false, 0);
    public static final ResultMode PENDING = new ResultMode(true, 0);

    private final boolean pending;
    private final int mode;

    private ResultMode(boolean pending, int mode)
    {
        this.pending = pending;
        this.mode = mode;
    }

    public boolean isPending()
    {
        return this.pending;
    }

    /** The sub-range of the data shown: 0 for all of it. */
    public int getMode()
    {
        return this.mode;
    }
}
