package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;

/**
 * Which data a formatter asks for: the records under a group path (empty: the whole report),
 * optionally narrowed by a named selection formula. SUBREPORT asks for a subreport's data as its
 * link to the main report gives it.
 */
public final class DataRequest
{
    public static final DataRequest DEFAULT = new DataRequest(IndexPath.EMPTY);
    public static final DataRequest SUBREPORT = new DataRequest(IndexPath.EMPTY, true);

    private final IndexPath groupPath;
    private final boolean subreport;
    private FormulaFieldDefinition selection;

    public DataRequest(IndexPath groupPath)
    {
        this(groupPath, false);
    }

    private DataRequest(IndexPath groupPath, boolean subreport)
    {
        this.groupPath = groupPath == null ? IndexPath.EMPTY : groupPath;
        this.subreport = subreport;
    }

    public IndexPath getGroupPath()
    {
        return this.groupPath;
    }

    /** The named selection formula, or null. */
    public FormulaFieldDefinition getSelection()
    {
        return this.selection;
    }

    public void addNamedParameter(FormulaFieldDefinition selection)
    {
        this.selection = selection;
    }

    /** Whether the request narrows the data: a group path or a selection is given. */
    public boolean isSpecified()
    {
        return this.groupPath.getDepth() > 0 || this.selection != null;
    }

    /** A subreport's data is laid out on the pages of its main report: only other requests are paged. */
    public boolean isPagingEnabled()
    {
        return !this.subreport;
    }

    public boolean isPageBreakEnabled()
    {
        return !this.subreport;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof DataRequest))
        {
            return false;
        }
        DataRequest o = (DataRequest) other;
        return this.subreport == o.subreport && this.selection == o.selection && this.groupPath.equals(o.groupPath);
    }

    public int hashCode()
    {
        return this.groupPath.hashCode() + (this.subreport ? 1 : 0);
    }
}
