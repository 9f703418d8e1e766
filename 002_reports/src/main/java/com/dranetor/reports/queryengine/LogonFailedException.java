package com.dranetor.reports.queryengine;

/**
 * A table's connection could not be logged on to: the database wants (other) logon information
 * for the table named.
 */
public class LogonFailedException extends QueryEngineException
{
    private static final long serialVersionUID = 1L;

    private final transient QueryTable table;

    public LogonFailedException(QueryTable table, Throwable cause)
    {
        super(QueryEngineResources.getFactory(), "LogonFailed", cause);
        this.table = table;
    }

    /** The table whose connection wants logon information. */
    public QueryTable getTable()
    {
        return this.table;
    }
}
