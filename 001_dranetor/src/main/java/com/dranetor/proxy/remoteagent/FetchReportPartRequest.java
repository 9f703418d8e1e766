/*
 * Extends the viewing request with a second set of positioning values: a bookmark data context
 * with its search direction, a page number and size, a data context and a string of object names.
 */
package com.dranetor.proxy.remoteagent;

/**
 * Asks for named report parts, positioned by a bookmark or a page.
 */
public class FetchReportPartRequest extends FetchReportViewingRequest
{
    private String m_BookmarkDataContext;
    /**
     * Separate from the inherited m_SearchForward; each has its own setter and getter, and both
     * start false.
     */
    private boolean m_IsSearchForward;
    private int m_PageNumber;
    private int m_PageSize;
    private String m_DataContext;
    /**
     * The names are kept as one string, exactly as set.
     */
    private String m_ObjectNames;

    public void setBookmarkDataContext(String value)
    {
        m_BookmarkDataContext = value;
    }

    public void setIsSearchForward(boolean value)
    {
        m_IsSearchForward = value;
    }

    public void setPageNumber(int value)
    {
        m_PageNumber = value;
    }

    public void setPageSize(int value)
    {
        m_PageSize = value;
    }

    public void setDataContext(String value)
    {
        m_DataContext = value;
    }

    public void setObjectNames(String value)
    {
        m_ObjectNames = value;
    }

    public String getBookmarkDataContext()
    {
        return m_BookmarkDataContext;
    }

    public boolean getIsSearchForward()
    {
        return m_IsSearchForward;
    }

    public int getPageNumber()
    {
        return m_PageNumber;
    }

    public int getPageSize()
    {
        return m_PageSize;
    }

    public String getDataContext()
    {
        return m_DataContext;
    }

    public String getObjectNames()
    {
        return m_ObjectNames;
    }
}
