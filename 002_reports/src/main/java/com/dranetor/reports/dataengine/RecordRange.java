/*
 * Pairs two record positions, the start and end of a range, fixed at construction; nothing here
 * requires start to come before end.
 */
package com.dranetor.reports.dataengine;

/** The records from one position to another. */
public final class RecordRange
{
    private final RecordPosition start;
    private final RecordPosition end;

    public RecordRange(RecordPosition start, RecordPosition end)
    {
        this.start = start;
        this.end = end;
    }

    public RecordPosition getStart()
    {
        return this.start;
    }

    public RecordPosition getEnd()
    {
        return this.end;
    }
}
