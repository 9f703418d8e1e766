package com.dranetor.reports.queryengine;

/** The kinds of query objects the engine creates (QueryOptions.kind). */
public final class QueryEngine
{
    /** an SQL expression evaluated by the database */
    public static final int SQL_EXPRESSION = 1;
    /** a parameter of a command table */
    public static final int PARAMETER = 2;

    private QueryEngine()
    {
    }
}
