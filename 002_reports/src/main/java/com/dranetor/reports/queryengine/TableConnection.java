package com.dranetor.reports.queryengine;

import com.dranetor.reports.queryengine.properties.PropertyBag;

import java.util.ArrayList;
import java.util.List;

/** The query engine session of one report: its connections, and the query its browsing cursor runs. */
public class TableConnection implements QueryJoinSpec, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final List connections = new ArrayList();
    private final SessionState state = new SessionState();
    private String classId = "";
    private transient QueryBuilder browseQuery;

    public DataConnection createConnection() throws QueryEngineException
    {
        DataConnection connection = new DataConnection(this);
        this.connections.add(connection);
        return connection;
    }

    public void removeConnection(DataConnection connection)
    {
        this.connections.remove(connection);
    }

    List getConnections()
    {
        return this.connections;
    }

    /**
     * Another connection of the session that reaches the same data as the given one, in a matching mode
     * of LogonConnection; matchAll looks at every connection, not only those made before it. Null when none does.
     */
    public DataConnection findMatchingConnection(DataConnection connection, int connectionMode, boolean matchAll) throws QueryEngineException
    {
        int limit = matchAll || !this.connections.contains(connection) ? this.connections.size() : this.connections.indexOf(connection);
        for (int i = 0; i < limit; i++)
        {
            DataConnection other = (DataConnection) this.connections.get(i);
            if (other != connection && connection.isSameConnection(other, connectionMode))
            {
                return other;
            }
        }
        return null;
    }

    public QueryParameter createParameter()
    {
        return new QueryParameter();
    }

    public QueryBuilder createQueryBuilder()
    {
        return new QueryBuilder(this);
    }

    public FieldReference createFilterField(FieldReference field, boolean byRow)
    {
        return field;
    }

    public SessionSaver createSaver()
    {
        return new SessionSaver();
    }

    public SessionLoader createLoader()
    {
        return new SessionLoader();
    }

    public QueryInfoWriter createQueryInfoWriter()
    {
        return new QueryInfoWriter();
    }

    public SessionState getSessionState()
    {
        return this.state;
    }

    public void matchLogon(LogonConnection connection, int connectionMode, boolean matchAll)
    {
        // matchAll: look at every other connection of the session, not only those added before it.
        DataConnection target = (DataConnection) connection;
        int limit = matchAll ? this.connections.size() : this.connections.indexOf(target);
        for (int i = 0; i < limit; i++)
        {
            DataConnection other = (DataConnection) this.connections.get(i);
            if (other != target && target.isSameConnection(other, connectionMode == LogonConnection.MATCH_LOGON_INFO))
            {
                target.copyLogon(other);
                return;
            }
        }
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    /** The query of a new browse: each browse adds its own links and fields to a fresh one. */
    public QueryBuilder getQueryBuilder()
    {
        this.browseQuery = new QueryBuilder(this);
        return this.browseQuery;
    }

    public RowsetColumn createColumn(FieldReference field, boolean autoGenerate)
    {
        return new RowsetColumn(field, autoGenerate ? field.getName() : "");
    }
}
