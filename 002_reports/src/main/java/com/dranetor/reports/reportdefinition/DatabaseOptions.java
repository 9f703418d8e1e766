package com.dranetor.reports.reportdefinition;

/** The database settings of a report's options: the database's character set and whether it is connected. */
public class DatabaseOptions
{
    private final db type;
    private final boolean connected;

    public DatabaseOptions(db type, boolean connected)
    {
        this.type = type;
        this.connected = connected;
    }

    public db getType()
    {
        return type;
    }

    public boolean isConnected()
    {
        return connected;
    }
}
