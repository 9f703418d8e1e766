package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SecurityContext;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;

/**
 * A session with a report server: the server's name, the adapter that reaches it and the
 * caller's security context. Documents that share a session share all three.
 */
public class ReportAppSession
{
    private final ISecurityContext securityContext = new SecurityContext();
    private ICommunicationAdapter communicationAdapter;
    private String reportAppServer;

    public ISecurityContext getSecurityContext()
    {
        return securityContext;
    }

    public ICommunicationAdapter getCommunicationAdapter()
    {
        return communicationAdapter;
    }

    public void setCommunicationAdapter(ICommunicationAdapter communicationAdapter)
    {
        this.communicationAdapter = communicationAdapter;
    }

    public String getReportAppServer()
    {
        return reportAppServer;
    }

    public void setReportAppServer(String reportAppServer)
    {
        this.reportAppServer = reportAppServer;
    }
}
