/*
 * Holds where the server found a searched record, as a model object with one getter and setter per
 * field. Nothing is checked, converted or derived here, so a caller sees exactly the values that
 * were set.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Where a searched record is shown: page, section and group path, and whether the record matched
 * fully.
 */
public class SearchReportRecordResult extends ModelObject
{
    /**
     * Page and section numbers are stored as given with no range check, and both read 0 until they
     * are set.
     */
    private int m_PageNumber;
    private int m_SectionNumber;
    private IGroupPath m_GroupPath;
    /**
     * Reads false until setFullMatch is called.
     */
    private boolean m_FullMatch;

    public int getPageNumber()
    {
        return m_PageNumber;
    }

    public void setPageNumber(int value)
    {
        m_PageNumber = value;
    }

    public int getSectionNumber()
    {
        return m_SectionNumber;
    }

    public void setSectionNumber(int value)
    {
        m_SectionNumber = value;
    }

    public IGroupPath getGroupPath()
    {
        return m_GroupPath;
    }

    public void setGroupPath(IGroupPath value)
    {
        m_GroupPath = value;
    }

    public boolean getFullMatch()
    {
        return m_FullMatch;
    }

    public void setFullMatch(boolean value)
    {
        m_FullMatch = value;
    }
}
