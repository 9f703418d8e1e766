/*
 * Holds each of its nine values in a plain field with one getter and one setter, storing what it
 * is given without checks. Only the time zone is converted: it is kept as its ID string and turned
 * back into a TimeZone on every read.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.TimeZone;

/**
 * What a serialised ReportClientDocument keeps to reconnect to its document on the server. Only a
 * document with an out-of-process adapter is serialised, and such an adapter is written with it.
 */
public class ReportClientDocumentState extends ModelObject
{
    private boolean m_Modified;
    private PropertyBag m_DocumentUID;
    /**
     * Kept as a raw int; no meaning is given to its bits here.
     */
    private int m_Options;
    private IRepositoryLogonInfo m_RepositoryLogonInfo;
    private String m_ReportAppServer;
    private String m_DocumentID;
    private ICommunicationAdapter m_CommunicationAdapter;
    /**
     * A string rather than a TimeZone, so only the zone's ID is kept.
     */
    private String m_TimeZone;
    private ISecurityContext m_SecurityContext;

    public boolean isModified()
    {
        return m_Modified;
    }

    public void setModified(boolean modified)
    {
        m_Modified = modified;
    }

    public PropertyBag getDocumentUID()
    {
        return m_DocumentUID;
    }

    public void setDocumentUID(PropertyBag documentUID)
    {
        m_DocumentUID = documentUID;
    }

    public int getOptions()
    {
        return m_Options;
    }

    public void setOptions(int options)
    {
        m_Options = options;
    }

    public IRepositoryLogonInfo getRepositoryLogonInfo()
    {
        return m_RepositoryLogonInfo;
    }

    public void setRepositoryLogonInfo(IRepositoryLogonInfo repositoryLogonInfo)
    {
        m_RepositoryLogonInfo = repositoryLogonInfo;
    }

    public String getReportAppServer()
    {
        return m_ReportAppServer;
    }

    public void setReportAppServer(String reportAppServer)
    {
        m_ReportAppServer = reportAppServer;
    }

    public String getDocumentID()
    {
        return m_DocumentID;
    }

    public void setDocumentID(String documentID)
    {
        m_DocumentID = documentID;
    }

    public ICommunicationAdapter getCommunicationAdapter()
    {
        return m_CommunicationAdapter;
    }

    public void setCommunicationAdapter(ICommunicationAdapter communicationAdapter)
    {
        m_CommunicationAdapter = communicationAdapter;
    }

    /**
     * Kept as the zone's ID.
     */
    public TimeZone getTimeZone()
    {
        // Each call builds a new TimeZone from the ID, and null stays null. An ID the platform
        // does not know yields GMT, as TimeZone.getTimeZone does. For example, a zone set with ID
        // "Europe/Paris" comes back as a separate object with that ID.
        return m_TimeZone == null ? null : TimeZone.getTimeZone(m_TimeZone);
    }

    public void setTimeZone(TimeZone timeZone)
    {
        // A null zone is stored as null instead of failing on getID.
        m_TimeZone = timeZone == null ? null : timeZone.getID();
    }

    public ISecurityContext getSecurityContext()
    {
        return m_SecurityContext;
    }

    public void setSecurityContext(ISecurityContext securityContext)
    {
        m_SecurityContext = securityContext;
    }
}
