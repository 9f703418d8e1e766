package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Deletes a subreport object together with its subreport; undo imports it again.
 */
class RemoveSubreportAction extends ImportSubreportAction
{
    RemoveSubreportAction()
    {
        reversed = true;
        doRequestID = RequestID.deleteReportObjectRequest;
        undoRequestID = RequestID.importSubreport;
    }
}
