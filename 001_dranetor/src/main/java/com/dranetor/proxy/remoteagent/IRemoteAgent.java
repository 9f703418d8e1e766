package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * What the controllers use of a document's remote agent.
 */
public interface IRemoteAgent
{
    /**
     * Sends one request and returns the server's result, whatever its code.
     */
    ResultInfo execute(int requestID, int minor, IXMLSerializable requestObj, RequestMode mode) throws ReportSDKException;

    /**
     * Sends the queued calls, in the order they were queued.
     */
    void flush() throws ReportSDKException;

    void cancel();

    CommunicationChannel getChannel();

    ISecurityContext getSecurityContext();
}
