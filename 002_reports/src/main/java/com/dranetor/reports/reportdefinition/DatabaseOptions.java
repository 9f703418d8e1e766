package com.dranetor.reports.reportdefinition;

/** The database settings of a report's options: the database's character set and whether it is connected. */
public class DatabaseOptions
{
    private final DatabaseType type;
    private final boolean connected;

    public DatabaseOptions(DatabaseType type, boolean connected)
    {
        this.type = type;
        this.connected = connected;
    }

    public DatabaseType getType()
    {
        return type;
    }

    public boolean isConnected()
    {
        return connected;
    }
}
