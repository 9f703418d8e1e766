package com.dranetor.reports.queryengine;

/**
 * A connection as logons are matched: whether it reaches the same server as another, and the codes of
 * the matching modes (MATCH_LOGON_INFO: reuse a logon whose server, database and user match;
 * NO_LOGON_MATCH: the server and database are enough).
 */
public interface LogonConnection
{
    int NO_LOGON_MATCH = 0;

    int MATCH_LOGON_INFO = 1;

    /** Whether the other connection reaches the same server and database (withUser: and user). */
    boolean isSameConnection(DataConnection other, boolean withUser);
}
