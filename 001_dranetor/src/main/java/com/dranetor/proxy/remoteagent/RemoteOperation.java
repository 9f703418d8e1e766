package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A change carried out on the server and mirrored in the client's model.
 */
public interface RemoteOperation
{
    void execute() throws ReportSDKException;
}
