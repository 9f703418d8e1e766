package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Removes a field object together with its result field; undo adds both back.
 */
class FieldRemoveCommand extends FieldAddCommand
{
    FieldRemoveCommand()
    {
        reversed = true;
        doRequestID = RequestID.removeFieldObjectRequest;
        undoRequestID = RequestID.addFieldObjectRequest;
    }
}
