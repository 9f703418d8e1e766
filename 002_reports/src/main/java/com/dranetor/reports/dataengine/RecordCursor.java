package com.dranetor.reports.dataengine;

/** Reads a group's records one at a time. */
public interface RecordCursor
{
    /** Moves to the next record. @return false at the end */
    boolean hasNext() throws DataEngineException;
}
