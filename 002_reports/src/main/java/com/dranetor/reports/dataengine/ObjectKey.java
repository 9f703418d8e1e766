/*
 * Holds a fixed key for one section instance. Its equality and hash use the section code and group
 * path but not the page number, so keys for the same instance found on different pages match. It
 * tells group headers from footers by the section code.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Identifies a section instance in a report's data: the section, the group path of the instance
 * and the page it starts on.
 */
public final class ObjectKey
{
    private final SectionCode sectionCode;
    private final IndexPath groupPath;
    private final int pageNumber;

    public ObjectKey(SectionCode sectionCode, IndexPath groupPath, int pageNumber)
    {
        this.sectionCode = sectionCode;
        this.groupPath = groupPath;
        this.pageNumber = pageNumber;
    }

    public SectionCode getSectionCode()
    {
        return this.sectionCode;
    }

    public IndexPath getGroupPath()
    {
        return this.groupPath;
    }

    public int getPageNumber()
    {
        return this.pageNumber;
    }

    public boolean isGroupHeader()
    {
        return this.sectionCode.isGroupSection() && this.sectionCode.isHeader();
    }

    public boolean isGroupFooter()
    {
        return this.sectionCode.isGroupSection() && !this.sectionCode.isHeader();
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof ObjectKey))
        {
            return false;
        }
        ObjectKey o = (ObjectKey) other;
        // A null group path equals only another null path; a null sectionCode makes this throw
        // NullPointerException.
        return this.sectionCode.equals(o.sectionCode) && (this.groupPath == null ? o.groupPath == null : this.groupPath.equals(o.groupPath));
    }

    public int hashCode()
    {
        // Uses the same two fields as equals, with 0 for a null path, so equal keys hash alike.
        return this.sectionCode.hashCode() * 31 + (this.groupPath == null ? 0 : this.groupPath.hashCode());
    }
}
