/*
 * Sends a move-report-object request with a bag to the server, then applies the same bag to the
 * local report objects. perform uses the redo bag from prepare, and undo uses the undo bag under
 * the same request ID.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves a report object to a section and position; the undo bag moves it back.
 */
class ObjectMoveAction extends ReportObjectAction
{
    private PropertyBag undoBag = null;

    ObjectMoveAction()
    {
        doRequestID = RequestID.moveReportObjectRequest;
    }

    void prepare(PropertyBag redoBag, PropertyBag undoBag)
    {
        prepare(redoBag);
        this.undoBag = undoBag;
    }

    private void apply(PropertyBag bag)
        throws ReportSDKException
    {
        // The local change follows the request, so a send that throws leaves the client unchanged.
        send(doRequestID, bag);
        ((ReportDefController)controller).getReportObjectController().applyMoveBag(bag);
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
