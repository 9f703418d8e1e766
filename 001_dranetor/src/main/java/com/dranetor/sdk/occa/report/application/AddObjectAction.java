package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Inserts a report object into a section; undo deletes it.
 */
class AddObjectAction extends ReportObjectAction
{
    AddObjectAction()
    {
        doRequestID = RequestID.addReportObjectRequest;
        undoRequestID = RequestID.deleteReportObjectRequest;
    }
}
