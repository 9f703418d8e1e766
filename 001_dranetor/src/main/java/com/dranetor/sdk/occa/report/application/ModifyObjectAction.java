package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes a report object: the redo bag names the object by its old name and carries the new object, the undo bag the way back.
 */
class ModifyObjectAction extends ReportObjectAction
{
    PropertyBag undoBag = null;
    private boolean notify = false;

    ModifyObjectAction()
    {
        doRequestID = RequestID.modifyReportObjectRequest;
    }

    void setNotify(boolean notify)
    {
        this.notify = notify;
    }

    void prepare(PropertyBag redoBag, PropertyBag undoBag)
    {
        prepare(redoBag);
        this.undoBag = undoBag;
    }

    /**
     * With notify set, the listeners are told of the changed object.
     */
    void apply(PropertyBag bag)
        throws ReportSDKException
    {
        send(doRequestID, bag);
        ReportDefController reportDefController = (ReportDefController)controller;
        reportDefController.getReportObjectController().applyModifyBag(bag);
        if(notify)
            reportDefController.fireEvent(FormulaChangeKind.changed, new ReportDefEvent(reportDefController, ReportDefEventKind.reportObject, bag.get("ModifyGeneric_NewObject")));
    }

    void perform()
        throws ReportSDKException
    {
        apply(propertyBag);
    }

    public void undo()
        throws ReportSDKException
    {
        apply(undoBag);
    }
}
