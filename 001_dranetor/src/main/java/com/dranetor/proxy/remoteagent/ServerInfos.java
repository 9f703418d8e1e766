package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ModelList;

/**
 * The report servers of the client options, in the order they are listed.
 */
public class ServerInfos extends ModelList<ServerInfo>
{
    public ServerInfo getServerInfo(int index)
    {
        return get(index);
    }
}
