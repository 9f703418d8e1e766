package com.dranetor.reports.queryengine;

import com.dranetor.reports.queryengine.properties.PropertyBag;

/** What a report saved about one of its connections: the driver library and the properties. */
public class ConnectionInfo
{
    private final DataConnection connection;

    public ConnectionInfo(DataConnection connection)
    {
        this.connection = connection;
    }

    public String getDriverDll() throws QueryEngineException
    {
        return this.connection.getDllName();
    }

    public PropertyBag getProperties() throws QueryEngineException
    {
        return this.connection.getProperties();
    }
}
