package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;

/**
 * Runs one command after the agent's queued calls and, when asked, records it for undo.
 */
public class CommandExecutor
{
    private RemoteCommand command;
    private IRemoteAgent remoteAgent;
    private boolean recordUndo;

    public void setCommand(RemoteCommand command)
    {
        this.command = command;
    }

    public void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

    public void setRecordUndo(boolean recordUndo)
    {
        this.recordUndo = recordUndo;
    }

    /**
     * A command that fails is not recorded.
     */
    public void execute(IUndoManager undoManager)
        throws ReportSDKException
    {
        if(remoteAgent != null)
            remoteAgent.flush();
        command.execute();
        if(recordUndo && undoManager != null)
            undoManager.add(command);
    }
}
