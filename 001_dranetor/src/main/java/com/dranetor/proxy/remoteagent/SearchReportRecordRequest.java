/*
 * Holds the arguments of a record search: two group paths, a record key and a search formula. Each
 * is stored by a plain setter and returned unchanged by its getter, with nothing checked here.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IGroupPath;

/**
 * Asks for the page that shows a record, searched from a context group path.
 */
public class SearchReportRecordRequest extends RequestBase
{
    /**
     * The context path the search starts from is kept apart from m_GroupPath; both are stored as
     * given, and either may be null.
     */
    private IGroupPath m_SearchContextGroupPath;
    private IGroupPath m_GroupPath;
    /**
     * Reads 0 until setRecordKey is called.
     */
    private int m_RecordKey;
    private String m_SearchFormula;

    public IGroupPath getSearchContextGroupPath()
    {
        return m_SearchContextGroupPath;
    }

    public void setSearchContextGroupPath(IGroupPath value)
    {
        m_SearchContextGroupPath = value;
    }

    public IGroupPath getGroupPath()
    {
        return m_GroupPath;
    }

    public void setGroupPath(IGroupPath value)
    {
        m_GroupPath = value;
    }

    public int getRecordKey()
    {
        return m_RecordKey;
    }

    public void setRecordKey(int value)
    {
        m_RecordKey = value;
    }

    public String getSearchFormula()
    {
        return m_SearchFormula;
    }

    public void setSearchFormula(String value)
    {
        m_SearchFormula = value;
    }
}
