package com.dranetor.reports.queryengine;

/** How a connection's logon is matched against the session's known logons. */
public final class LogonConnection implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    /** reuse a logon whose server, database and user match */
    public static final LogonConnection MATCH_LOGON_INFO = new LogonConnection("MATCH_LOGON_INFO");
    /** never reuse another logon */
    public static final LogonConnection NO_LOGON_MATCH = new LogonConnection("NO_LOGON_MATCH");

    private final String name;

    private final int index;

    private LogonConnection(String name)
    {
        this.index = ALL.size();
        ALL.add(this);
        this.name = name;
    }

    public String toString()
    {
        return this.name;
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
