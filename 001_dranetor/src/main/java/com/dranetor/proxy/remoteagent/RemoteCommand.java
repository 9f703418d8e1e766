package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoUnit;

/**
 * An undoable operation: execute does it, undo takes it back and redo does it again.
 */
public abstract class RemoteCommand extends RemoteCall implements IUndoUnit
{
    /**
     * The request that carries the change to the server.
     */
    public abstract RequestBase getRequest();

    public void redo()
        throws ReportSDKException
    {
        execute();
    }
}
