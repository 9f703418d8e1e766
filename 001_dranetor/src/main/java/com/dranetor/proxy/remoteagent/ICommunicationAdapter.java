package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Carries requests to a report server. An adapter is connected to one server and answers each
 * request with the server's result.
 */
public interface ICommunicationAdapter
{
    void connect(String server) throws ReportSDKException;

    /**
     * true when the server runs in this process, so request objects are handed over as they are.
     */
    boolean isInSameProcess();

    ResultInfo request(ServerRequest request) throws ReportSDKException;
}
