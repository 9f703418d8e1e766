/*
 * Holds the values of one viewing request as plain fields; each setter stores its argument without
 * checks, so null and any int pass through, and fields never set stay null, zero or false, except
 * the subreport name.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;

/**
 * Asks for a view of the report: a page, an export, a search or a part of the group tree, each with the group path and parameter values it applies to.
 */
public class FetchReportViewingRequest extends RequestBase
{
    private IGroupPath m_GroupPath;
    private Fields m_ParameterFields;
    /**
     * Page number and x and y offsets; all three are 0 until set.
     */
    private int m_PageN;
    private int m_XOffset;
    private int m_YOffset;
    /**
     * The export format is an int passed through as given, and its options an untyped Object.
     */
    private int m_ExportFormat;
    private Object m_ExportFormatOptions;
    /**
     * Kept next to the options object; the two are stored independently, so setting one does not
     * clear the other.
     */
    private boolean m_UseDefaultExportOptions;
    /**
     * The containing page, group path, group name and offsets form a second position, stored apart
     * from the page and offsets above.
     */
    private int m_ContainingPageN;
    private IGroupPath m_ContainingGroupPath;
    private String m_ContainingGroupName;
    /**
     * Starts as the empty string, so getSubreportName returns "" rather than null until a setter
     * call replaces it; setSubreportName(null) still stores null.
     */
    private String m_SubreportName = "";
    private int m_ContainingXOffset;
    private int m_ContainingYOffset;
    /**
     * Search values: a group path to search in, the text, and a direction flag that is false until
     * set.
     */
    private IGroupPath m_SearchPath;
    private String m_SearchString;
    private boolean m_SearchForward;
    /**
     * Null until set; PageNumberFormat has text as its one constant, with value 0.
     */
    private PageNumberFormat m_FetchPageNumberFormat;
    /**
     * Client capability is an int stored as given.
     */
    private int m_ClientCapability;
    /**
     * Group tree values: a totaller branch, a max-nodes path, and two ints that are 0 until set.
     */
    private IGroupPath m_TotallerBranch;
    private IGroupPath m_MaxNodes;
    private int m_NumberOfLevelPastRoot;
    private int m_StartChildNumber;

    public void setGroupPath(IGroupPath value)
    {
        m_GroupPath = value;
    }

    public void setParameterFields(Fields value)
    {
        m_ParameterFields = value;
    }

    public void setPageN(int value)
    {
        m_PageN = value;
    }

    public void setXOffset(int value)
    {
        m_XOffset = value;
    }

    public void setYOffset(int value)
    {
        m_YOffset = value;
    }

    public void setExportFormat(int value)
    {
        m_ExportFormat = value;
    }

    public void setExportFormatOptions(Object value)
    {
        m_ExportFormatOptions = value;
    }

    public void setUseDefaultExportOptions(boolean value)
    {
        m_UseDefaultExportOptions = value;
    }

    public void setContainingPageN(int value)
    {
        m_ContainingPageN = value;
    }

    public void setContainingGroupPath(IGroupPath value)
    {
        m_ContainingGroupPath = value;
    }

    public void setContainingGroupName(String value)
    {
        m_ContainingGroupName = value;
    }

    public void setSubreportName(String value)
    {
        m_SubreportName = value;
    }

    public void setContainingXOffset(int value)
    {
        m_ContainingXOffset = value;
    }

    public void setContainingYOffset(int value)
    {
        m_ContainingYOffset = value;
    }

    public void setSearchPath(IGroupPath value)
    {
        m_SearchPath = value;
    }

    public void setSearchString(String value)
    {
        m_SearchString = value;
    }

    public void setSearchForward(boolean value)
    {
        m_SearchForward = value;
    }

    public void setFetchPageNumberFormat(PageNumberFormat value)
    {
        m_FetchPageNumberFormat = value;
    }

    public void setClientCapability(int value)
    {
        m_ClientCapability = value;
    }

    public void setTotallerBranch(IGroupPath value)
    {
        m_TotallerBranch = value;
    }

    public void setMaxNodes(IGroupPath value)
    {
        m_MaxNodes = value;
    }

    public void setNumberOfLevelPastRoot(int value)
    {
        m_NumberOfLevelPastRoot = value;
    }

    public void setStartChildNumber(int value)
    {
        m_StartChildNumber = value;
    }

    public IGroupPath getGroupPath()
    {
        return m_GroupPath;
    }

    public int getPageN()
    {
        return m_PageN;
    }

    public int getXOffset()
    {
        return m_XOffset;
    }

    public int getYOffset()
    {
        return m_YOffset;
    }

    public int getExportFormat()
    {
        return m_ExportFormat;
    }

    public Object getExportFormatOptions()
    {
        return m_ExportFormatOptions;
    }

    public boolean getUseDefaultExportOptions()
    {
        return m_UseDefaultExportOptions;
    }

    public int getContainingPageN()
    {
        return m_ContainingPageN;
    }

    public IGroupPath getContainingGroupPath()
    {
        return m_ContainingGroupPath;
    }

    public int getContainingXOffset()
    {
        return m_ContainingXOffset;
    }

    public int getContainingYOffset()
    {
        return m_ContainingYOffset;
    }

    public String getSubreportName()
    {
        return m_SubreportName;
    }

    public IGroupPath getSearchPath()
    {
        return m_SearchPath;
    }

    public String getSearchString()
    {
        return m_SearchString;
    }

    public IGroupPath getTotallerBranch()
    {
        return m_TotallerBranch;
    }

    public int getNumberOfLevelPastRoot()
    {
        return m_NumberOfLevelPastRoot;
    }

    public int getStartChildNumber()
    {
        return m_StartChildNumber;
    }
}
