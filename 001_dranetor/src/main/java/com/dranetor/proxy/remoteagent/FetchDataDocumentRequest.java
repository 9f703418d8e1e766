/*
 * Holds the values of a document fetch: the property bag naming the document, an options number
 * and repository logon info; each setter stores its value without checks.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Asks the server for a document, named by its UID bag.
 */
public class FetchDataDocumentRequest extends RequestBase
{
    private PropertyBag m_DocumentUID;
    private int m_Options;
    private IRepositoryLogonInfo m_RepositoryLogon;

    public void setDocumentUID(PropertyBag value)
    {
        m_DocumentUID = value;
    }

    public void setOptions(int value)
    {
        m_Options = value;
    }

    public void setRepositoryLogon(IRepositoryLogonInfo value)
    {
        m_RepositoryLogon = value;
    }

    public PropertyBag getDocumentUID()
    {
        return m_DocumentUID;
    }

    public int getOptions()
    {
        return m_Options;
    }
}
