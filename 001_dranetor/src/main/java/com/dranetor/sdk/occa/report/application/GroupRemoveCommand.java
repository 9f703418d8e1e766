package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Removes a group with its areas; undo puts them back.
 */
class GroupRemoveCommand extends GroupAddCommand
{
    GroupRemoveCommand()
    {
        reversed = true;
        doRequestID = RequestID.removeGroupRequest;
        undoRequestID = RequestID.addGroupRequest;
    }
}
