package com.dranetor.reports.dataengine;

/**
 * A position in the record stream of a report: the number of the record (1-based); START is
 * before the first record.
 */
public final class RecordPosition implements Comparable, ReportPartData
{
    public static final RecordPosition START = new RecordPosition(0);

    private final int recordNumber;
    private final boolean exhausted;

    public RecordPosition(int recordNumber)
    {
        this(recordNumber, false);
    }

    /** exhausted: the position is past the last record. */
    public RecordPosition(int recordNumber, boolean exhausted)
    {
        this.recordNumber = recordNumber;
        this.exhausted = exhausted;
    }

    public boolean isExhausted()
    {
        return this.exhausted;
    }

    /** The report part the position lies in: the position itself, ordered by record number. */
    public ReportPartData getReportPartData()
    {
        return this;
    }

    public int getRecordNumber()
    {
        return this.recordNumber;
    }

    public int compareTo(Object other)
    {
        int o = ((RecordPosition) other).recordNumber;
        return this.recordNumber < o ? -1 : (this.recordNumber == o ? 0 : 1);
    }

    public boolean equals(Object other)
    {
        return other instanceof RecordPosition && ((RecordPosition) other).recordNumber == this.recordNumber;
    }

    public int hashCode()
    {
        return this.recordNumber;
    }

    public String toString()
    {
        return "record " + this.recordNumber;
    }
}
