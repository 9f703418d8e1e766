package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.application.ControllerContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sends a document's requests through a communication channel, addressed by the document's server
 * ID. An agent of a subreport shares the server connection of its main document's agent and
 * names the subreport in its requests.
 */
public class RemoteAgent implements IRemoteAgent
{
    private CommunicationChannel channel;
    private ISecurityContext securityContext;
    private RemoteAgent connection;
    private String documentID;
    private String documentName;
    private final List listeners = new ArrayList();
    private final List queue = new ArrayList();

    public RemoteAgent()
    {
    }

    public RemoteAgent(CommunicationChannel channel, ISecurityContext securityContext)
    {
        this.channel = channel;
        this.securityContext = securityContext;
    }

    /**
     * The agent then sends through the given agent's channel, with its document ID and security
     * context.
     */
    public void setServerConnection(RemoteAgent connection)
    {
        this.connection = connection;
    }

    public CommunicationChannel getChannel()
    {
        return connection != null ? connection.getChannel() : channel;
    }

    public ISecurityContext getSecurityContext()
    {
        return connection != null ? connection.getSecurityContext() : securityContext;
    }

    public String getDocumentID()
    {
        return connection != null ? connection.getDocumentID() : documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }

    public void addListener(ControllerContext listener)
    {
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ControllerContext listener)
    {
        listeners.remove(listener);
    }

    public ResultInfo execute(int requestID, int minor, IXMLSerializable requestObj, RequestMode mode)
        throws ReportSDKException
    {
        CommunicationChannel current = getChannel();
        if(current == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", Locale.getDefault()));
        return current.send(new ServerRequest(requestID, minor, requestObj, getDocumentID(), documentName, mode, getSecurityContext()));
    }

    void queue(RemoteCall call)
    {
        queue.add(call);
    }

    /**
     * The queue is emptied before the calls run, so a failing call drops the calls after it.
     */
    public void flush()
        throws ReportSDKException
    {
        if(queue.isEmpty())
            return;
        Object[] calls = queue.toArray();
        queue.clear();
        for(int i = 0; i < calls.length; i++)
            ((RemoteCall)calls[i]).execute();
    }

    /**
     * Drops the queued calls. What the server did with the calls already sent is unknown, so the
     * listeners discard their undo history.
     */
    public void cancel()
    {
        queue.clear();
        Object[] current = listeners.toArray();
        for(int i = 0; i < current.length; i++)
            ((ControllerContext)current[i]).discardUndoHistory(null);
    }
}
