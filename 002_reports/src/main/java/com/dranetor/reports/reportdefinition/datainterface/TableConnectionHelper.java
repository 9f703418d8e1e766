package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.queryengine.collections.TableList;
import com.dranetor.reports.queryengine.properties.PropertyBag;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** The data interface's view of one database connection of the report's tables. */
public class TableConnectionHelper
{
    private final DataInterface dataInterface;
    private final DataConnection connection;

    public TableConnectionHelper(DataInterface dataInterface, DataConnection connection)
    {
        this.dataInterface = dataInterface;
        this.connection = connection;
    }

    public DataConnection getConnection()
    {
        return connection;
    }

    public String getConnectionName() throws QueryEngineException
    {
        return connection.getName();
    }

    /** The connection's table with that name, qualified name or alias (ignoring case), or null. */
    public QueryTable findTable(String name) throws QueryEngineException
    {
        TableList tables = connection.getTableList();
        for(int i = 0; i < tables.size(); i++)
        {
            QueryTable table = (QueryTable) tables.get(i);
            if(name.equalsIgnoreCase(table.getName()) || name.equalsIgnoreCase(table.getQualifiedName()) || name.equalsIgnoreCase(table.getAlias()))
                return table;
        }
        return null;
    }

    /** Where the connection's data is: its connection URL, else its database name. */
    public String getLocation()
    {
        try
        {
            Object url = connection.getProperties().get("Connection URL");
            return url != null ? url.toString() : connection.getDatabaseName();
        }
        catch(QueryEngineException e)
        {
            return connection.getDatabaseName();
        }
    }

    public boolean isConnected()
    {
        return connection.isConnected();
    }

    /** Whether the connection is logged on (open). */
    public boolean isLoggedOn()
    {
        return connection.isConnected();
    }

    /** Opens the connection. */
    public void tryConnect() throws ConnectionException
    {
        try
        {
            connection.connect();
        }
        catch(ConnectionException e)
        {
            throw e;
        }
        catch(QueryEngineException e)
        {
            throw new ConnectionException(e);
        }
    }

    /**
     * Connects in a mode (NORMAL: with the logon the connection holds) when the connection is not open,
     * or always with force; true when a connection was opened.
     */
    public boolean connect(LinkMode mode, boolean force) throws ConnectionException
    {
        if(!force && connection.isConnected())
            return false;
        tryConnect();
        return true;
    }

    /** The logon of the connection: server (connection URL), database, user id and password. */
    public void getLogonInfo(StringBuffer server, StringBuffer database, StringBuffer user, StringBuffer password) throws QueryEngineException
    {
        PropertyBag properties = connection.getProperties();
        append(server, properties.get("Connection URL"));
        append(database, connection.getDatabaseName());
        append(user, properties.get("User ID"));
        append(password, properties.get("Password"));
    }

    /** Sets the logon of the connection; an open connection is closed, and opened again with allowCreateNew. */
    public void setLogonInfo(String server, String database, String user, String password, boolean allowCreateNew) throws QueryEngineException
    {
        PropertyBag properties = connection.getProperties();
        properties.setProperty("Connection URL", server);
        connection.setDatabaseName(database);
        properties.setProperty("User ID", user);
        properties.setProperty("Password", password);
        connection.close();
        if(allowCreateNew)
            tryConnect();
    }

    /** The connection's properties as "name=value;" pairs (text values only). */
    public void getConnectionString(StringBuffer connectionString) throws QueryEngineException
    {
        for(Iterator it = new TreeMap(connection.getProperties()).entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            if(entry.getValue() instanceof String)
                connectionString.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
    }

    /** Reads the columns of the connection's tables again; with appendNewFields new columns become fields. */
    public void refreshFields(boolean appendNewFields) throws ConnectionException, QueryEngineException
    {
        tryConnect();
        connection.refreshFields(appendNewFields);
    }

    private static void append(StringBuffer buffer, Object value)
    {
        if(value != null)
            buffer.append(value);
    }
}
