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
    /** The adapter of the report server in this process (module 004). */
    private static final String IN_PROCESS_ADAPTER = "com.torvevia.reports.sdk.JRCCommunicationAdapter";

    private final ISecurityContext securityContext = new SecurityContext();
    private ICommunicationAdapter communicationAdapter;
    private String reportAppServer;

    public ISecurityContext getSecurityContext()
    {
        return securityContext;
    }

    /**
     * With no adapter set and no server named, the report server is the one in this process: its
     * adapter is loaded by name (it stays null when that class is not on the class path).
     */
    public ICommunicationAdapter getCommunicationAdapter()
    {
        if(communicationAdapter == null && (reportAppServer == null || reportAppServer.length() == 0))
        {
            try
            {
                communicationAdapter = (ICommunicationAdapter)Class.forName(IN_PROCESS_ADAPTER).newInstance();
            }
            catch(ReflectiveOperationException exception)
            {
            }
        }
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
