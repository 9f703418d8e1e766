package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ServerRequest;

/**
 * Shared by a main document's controllers; it passes what the channel and the agent report on to
 * the document.
 */
public class ControllerContext
{
    ReportClientDocument clientDocument;

    public void onRequestCompleted(ServerRequest request)
    {
        if(clientDocument != null)
            clientDocument.onRequestCompleted(request);
    }

    public void discardUndoHistory(ServerRequest request)
    {
        if(clientDocument != null)
            clientDocument.discardUndoHistory(request);
    }
}
