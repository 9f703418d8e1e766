package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IConnectionInfo;

/**
 * Sets the logon information of a database connection on the server: the connection info and the
 * alias of the table whose connection it is.
 */
public class SQLLogonInfoRequest extends RequestBase
{
    private IConnectionInfo m_ConnectionInfo;
    private String m_TableAlias;

    public IConnectionInfo getConnectionInfo()
    {
        return m_ConnectionInfo;
    }

    public void setConnectionInfo(IConnectionInfo value)
    {
        m_ConnectionInfo = value;
    }

    public void setTableAlias(String value)
    {
        m_TableAlias = value;
    }

    public String getTableAlias()
    {
        return m_TableAlias;
    }
}
