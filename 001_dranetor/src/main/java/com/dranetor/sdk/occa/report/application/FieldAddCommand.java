/*
 * Sets the add and remove field object request IDs on a report object action and routes its insert
 * and delete callbacks to the report object controller held by the owning report definition
 * controller.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Adds a field object to a section together with its result field; undo removes both.
 */
class FieldAddCommand extends ReportObjectAction
{
    FieldAddCommand()
    {
        doRequestID = RequestID.addFieldObjectRequest;
        undoRequestID = RequestID.removeFieldObjectRequest;
    }

    /**
     * The cast requires the action's controller to be a ReportDefController.
     */
    void onInsert(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).getReportObjectController().restoreFieldObject(bag);
    }

    void onDelete(PropertyBag bag)
        throws ReportSDKException
    {
        ((ReportDefController)controller).getReportObjectController().removeFieldObject(bag);
    }
}
