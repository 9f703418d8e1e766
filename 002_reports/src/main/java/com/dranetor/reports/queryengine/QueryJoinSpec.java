package com.dranetor.reports.queryengine;

import com.dranetor.reports.queryengine.properties.PropertyBag;

/**
 * A query engine session: it owns the connections and creates the objects of a query. The session
 * state holds up to three named logon values saved with the report.
 */
public interface QueryJoinSpec extends RecordDefinition
{
    DataConnection createConnection() throws QueryEngineException;

    QueryParameter createParameter() throws QueryEngineException;

    QueryBuilder createQueryBuilder() throws QueryEngineException;

    /** A field the query filters on, row by row (byRow) or on the whole result. */
    FieldReference createFilterField(FieldReference field, boolean byRow) throws QueryEngineException;

    SessionSaver createSaver() throws QueryEngineException;

    SessionLoader createLoader() throws QueryEngineException;

    QueryInfoWriter createQueryInfoWriter() throws QueryEngineException;

    SessionState getSessionState();

    /**
     * Gives the connection the logon of another of the session that reaches the same server and database
     * (and user, with connectionMode MATCH_LOGON_INFO).
     */
    void matchLogon(LogonConnection connection, int connectionMode, boolean matchAll) throws QueryEngineException;

    /** The class id of the engine component the session was saved by. */
    void setClassId(String classId);
}
