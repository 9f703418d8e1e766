package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Where a searched record is shown: page, section and group path, and whether the record matched
 * fully.
 */
public class SearchReportRecordResult extends ModelObject
{
    private int m_PageNumber;
    private int m_SectionNumber;
    private IGroupPath m_GroupPath;
    private boolean m_FullMatch;

    public int getPageNumber()
    {
        return m_PageNumber;
    }

    public int getSectionNumber()
    {
        return m_SectionNumber;
    }

    public IGroupPath getGroupPath()
    {
        return m_GroupPath;
    }

    public boolean getFullMatch()
    {
        return m_FullMatch;
    }
}
