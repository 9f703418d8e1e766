package com.dranetor.reports.queryengine;

/** How a connection's logon is matched against the session's known logons. */
public final class LogonConnection
{
    /** reuse a logon whose server, database and user match */
    public static final LogonConnection MATCH_LOGON_INFO = new LogonConnection("MATCH_LOGON_INFO");
    /** never reuse another logon */
    public static final LogonConnection NO_LOGON_MATCH = new LogonConnection("NO_LOGON_MATCH");

    private final String name;

    private LogonConnection(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return this.name;
    }
}
