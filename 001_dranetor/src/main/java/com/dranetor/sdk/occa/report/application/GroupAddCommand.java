/*
 * Configures a report object action with the add-group request for doing and the remove-group
 * request for undoing. Its insert and delete callbacks hand the property bag to the report
 * definition controller, which restores a group's position or undoes an add.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Adds a group with its header and footer areas; undo removes them.
 */
class GroupAddCommand extends ReportObjectAction
{
    GroupAddCommand()
    {
        doRequestID = RequestID.addGroupRequest;
        undoRequestID = RequestID.removeGroupRequest;
    }

    void onInsert(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).restoreGroupPosition(bag);
    }

    void onDelete(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).undoAddGroup(bag);
    }
}
