package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * One report server of the client options, known by its name.
 */
public class ServerInfo extends ModelObject
{
    public String m_ServerName = "";
}
