package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * One request as the channel hands it to the communication adapter: the request number and its
 * minor argument, the request object, the document it addresses and the caller's security context.
 */
public class ServerRequest
{
    private final int requestID;
    private final int minor;
    private final IXMLSerializable requestObj;
    private final String documentID;
    private final String documentName;
    private final RequestMode mode;
    private final ISecurityContext securityContext;

    public ServerRequest(int requestID, int minor, IXMLSerializable requestObj, String documentID, String documentName, RequestMode mode, ISecurityContext securityContext)
    {
        this.requestID = requestID;
        this.minor = minor;
        this.requestObj = requestObj;
        this.documentID = documentID;
        this.documentName = documentName;
        this.mode = mode;
        this.securityContext = securityContext;
    }

    public int getRequestID()
    {
        return requestID;
    }

    public int getMinor()
    {
        return minor;
    }

    public IXMLSerializable getRequestObj()
    {
        return requestObj;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    /**
     * The subreport a SUBREPORT request addresses; null for a standard request.
     */
    public String getDocumentName()
    {
        return mode == RequestMode.SUBREPORT ? documentName : null;
    }

    public ISecurityContext getSecurityContext()
    {
        return securityContext;
    }
}
