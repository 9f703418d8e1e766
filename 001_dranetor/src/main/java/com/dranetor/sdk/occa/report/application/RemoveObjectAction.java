package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Deletes a report object from its section; undo puts it back.
 */
class RemoveObjectAction extends ReportObjectAction
{
    RemoveObjectAction()
    {
        reversed = true;
        doRequestID = RequestID.deleteReportObjectRequest;
        undoRequestID = RequestID.addReportObjectRequest;
    }
}
