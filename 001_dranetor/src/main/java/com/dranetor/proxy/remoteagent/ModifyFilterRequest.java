package com.dranetor.proxy.remoteagent;

/**
 * Sets the text of a filter formula on the server.
 */
public class ModifyFilterRequest extends RequestBase
{
    private String m_FilterText;

    public String getFilterText()
    {
        return m_FilterText;
    }

    public void setFilterText(String value)
    {
        m_FilterText = value;
    }
}
