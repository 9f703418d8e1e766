package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * An operation dispatched through a remote agent: run at once, or queued on the agent until its
 * next flush.
 */
public class RemoteCall implements RemoteOperation
{
    public static final int IMMEDIATE = 0;
    public static final int QUEUED = 1;

    private RemoteOperation operation;
    private IRemoteAgent remoteAgent;

    public void setOperation(RemoteOperation operation)
    {
        this.operation = operation;
    }

    public void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

    /**
     * Dispatches the call: QUEUED puts it on the agent's queue, any other mode runs it now. A call
     * without an agent of its own kind cannot wait and runs now too.
     */
    public void setDispatchMode(int mode)
        throws ReportSDKException
    {
        if(mode == QUEUED && remoteAgent instanceof RemoteAgent)
            ((RemoteAgent)remoteAgent).queue(this);
        else
            execute();
    }

    public void execute()
        throws ReportSDKException
    {
        if(operation != null)
            operation.execute();
    }
}
