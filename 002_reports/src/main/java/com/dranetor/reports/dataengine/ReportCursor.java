package com.dranetor.reports.dataengine;

/** Moves over the section instances of a report's data. */
public interface ReportCursor
{
    boolean isEmpty() throws DataEngineException;

    boolean isEof() throws DataEngineException;

    ObjectKey getCurrentKey();

    boolean moveTo(ObjectKey key) throws DataEngineException;
}
