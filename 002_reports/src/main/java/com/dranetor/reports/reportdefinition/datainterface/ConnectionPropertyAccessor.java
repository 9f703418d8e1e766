package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.properties.PropertyBag;

/**
 * Reads and sets the properties of a data connection (its property bag): the location parts
 * (server, database, schema), the logon (user id, password) and named properties of any type.
 * A property the connection cannot give is read as null.
 */
public class ConnectionPropertyAccessor
{
    static final String SERVER = "Server";
    static final String DATABASE = "Database";
    static final String SCHEMA = "Schema";
    static final String OWNER = "Owner";
    static final String USER_ID = "User ID";
    static final String PASSWORD = "Password";
    static final String SERVER_TYPE = "Server Type";
    static final String CONNECTION_URL = "Connection URL";

    private final DataInterface dataInterface;
    private final DataConnection connection;

    public ConnectionPropertyAccessor(DataInterface dataInterface, DataConnection connection)
    {
        this.dataInterface = dataInterface;
        this.connection = connection;
    }

    private PropertyBag properties()
    {
        try
        {
            return connection.getProperties();
        }
        catch (QueryEngineException e)
        {
            return null;
        }
    }

    /** The connection's own parameters (QueryParameter: name and value); empty when it cannot give them. */
    public java.util.List getParameters()
    {
        try
        {
            return connection.getParameters();
        }
        catch (QueryEngineException e)
        {
            return new java.util.ArrayList();
        }
    }

    public Object getObjectProperty(String name)
    {
        PropertyBag bag = properties();
        return bag == null ? null : bag.getProperty(name);
    }

    /** A property as text; null when the connection has none. */
    public String getProperty(String name)
    {
        Object value = getObjectProperty(name);
        return value == null ? null : value.toString();
    }

    public void setObjectProperty(String name, Object value)
    {
        PropertyBag bag = properties();
        if (bag != null)
            bag.setProperty(name, value);
    }

    /** A text property; with append the text is added to the value the property has. */
    public void setProperty(String name, String value, boolean append)
    {
        String old = append ? getProperty(name) : null;
        setObjectProperty(name, old == null ? value : old + value);
    }

    public void setBooleanProperty(String name, BooleanValue value)
    {
        setObjectProperty(name, Boolean.valueOf(value.getBoolean()));
    }

    public void setLongProperty(String name, long value)
    {
        setObjectProperty(name, Long.valueOf(value));
    }

    public String getUserId()
    {
        return getProperty(USER_ID);
    }

    /** The kind of server the connection reaches: its "Server Type" property, else its driver's library name. */
    public String getServerType()
    {
        String type = getProperty(SERVER_TYPE);
        try
        {
            return type != null ? type : connection.getDllName();
        }
        catch (QueryEngineException e)
        {
            return "";
        }
    }

    public void setUserId(String userId)
    {
        setObjectProperty(USER_ID, userId);
    }

    public void setPassword(String password)
    {
        setObjectProperty(PASSWORD, password);
    }

    /** Sets the server; a connection without a connection URL takes it as its URL (where its logon reads the server). */
    public void setServer(String server)
    {
        setObjectProperty(SERVER, server);
        if (getProperty(CONNECTION_URL) == null)
            setObjectProperty(CONNECTION_URL, server);
    }

    /** Sets the database, which is the connection's database name too. */
    public void setDatabase(String database)
    {
        setObjectProperty(DATABASE, database);
        try
        {
            connection.setDatabaseName(database);
        }
        catch (QueryEngineException e)
        {
            // the property is set
        }
    }

    public void setSchema(String schema)
    {
        setObjectProperty(SCHEMA, schema);
    }

    /** Fills in the parts of the connection's location (a part it has not is left empty). */
    public void parseLocation(StringBuffer server, StringBuffer database, StringBuffer schema, StringBuffer owner)
    {
        append(server, SERVER);
        append(database, DATABASE);
        append(schema, SCHEMA);
        append(owner, OWNER);
    }

    private void append(StringBuffer buffer, String name)
    {
        String value = getProperty(name);
        if (value != null)
            buffer.append(value);
    }
}
