/*
 * Carries the extra arguments of a save-as on top of the fetch request: a display name, the parent
 * folder's UID bag, an overwrite flag and summary info. Each argument is stored by a plain setter
 * and nothing is checked or derived here.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Saves the open document on the server under a display name in a parent folder.
 */
public class SaveAsDataDocumentRequest extends FetchDataDocumentRequest
{
    private String m_DisplayName;
    private PropertyBag m_ParentFolderUID;
    /**
     * Reads false until setOverwrite(true) is called, since it is an unset Java boolean field.
     */
    private boolean m_Overwrite;
    private ISummaryInfo m_SummaryInfo;

    public void setDisplayName(String value)
    {
        m_DisplayName = value;
    }

    public void setParentFolderUID(PropertyBag value)
    {
        m_ParentFolderUID = value;
    }

    public void setOverwrite(boolean value)
    {
        m_Overwrite = value;
    }

    public void setSummaryInfo(ISummaryInfo value)
    {
        m_SummaryInfo = value;
    }

    public String getDisplayName()
    {
        return m_DisplayName;
    }

    public PropertyBag getParentFolderUID()
    {
        return m_ParentFolderUID;
    }

    public boolean getOverwrite()
    {
        return m_Overwrite;
    }
}
