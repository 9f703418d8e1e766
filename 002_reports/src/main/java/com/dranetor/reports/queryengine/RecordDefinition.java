package com.dranetor.reports.queryengine;

/** What a record read by a browsing cursor consists of: the session's query and its columns. */
public interface RecordDefinition
{
    /** The query the browsing cursor runs; one per session, reused. */
    QueryBuilder getQueryBuilder() throws QueryEngineException;

    /** A column reading the field from the rowset; autoGenerate names it after the field. */
    RowsetColumn createColumn(FieldReference field, boolean autoGenerate) throws QueryEngineException;
}
