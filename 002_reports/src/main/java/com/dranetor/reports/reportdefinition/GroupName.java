package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.SectionKind;

/**
 * A section code that orders sections as the report prints them: page header, report header,
 * group headers (outer first), detail, group footers (inner first), report footer, page footer;
 * inside one area by section index. LineAndBoxFormatter uses the order to find the sections
 * between a line's start and end.
 */
public class GroupName extends SectionCode implements Comparable
{
    public GroupName(SectionKind kind, int groupLevel, boolean header, int sectionIndex)
    {
        super(kind, groupLevel, header, sectionIndex);
    }

    /** A name to read into (SubreportLinkState builds one with (null, 0) and reads it). */
    public GroupName(SectionKind kind, int groupLevel)
    {
        super(kind, groupLevel, true, 0);
    }

    public GroupName(SectionCode code)
    {
        super(code.getAreaCode(), code.getSectionIndex());
    }

    /** Position of the area in print order; groups use their level to nest. */
    private long rank()
    {
        AreaKind kind = getAreaKind();
        int level = getGroupLevel();
        long base;
        switch(kind)
        {
        case PAGE:
            base = isHeader() ? 0 : 6;
            break;
        case REPORT:
            base = isHeader() ? 1 : 5;
            break;
        case GROUP:
            base = isHeader() ? 2 : 4;
            break;
        case DETAIL:
            base = 3;
            break;
        default:
            base = 7;
        }
        long withinGroups = kind == AreaKind.GROUP ? (isHeader() ? level : 99999 - level) : 0;
        return base * 100000 + withinGroups;
    }

    public int compareTo(Object o)
    {
        GroupName other = o instanceof GroupName ? (GroupName)o : new GroupName((SectionCode)o);
        long a = rank();
        long b = other.rank();
        if(a != b)
            return a < b ? -1 : 1;
        return getSectionIndex() < other.getSectionIndex() ? -1 : getSectionIndex() == other.getSectionIndex() ? 0 : 1;
    }

    /**
     * The section's place as a (section type, index) pair: every section here is a standard one,
     * and the index is its place in print order (area rank, then section index), so a lower index
     * prints first.
     */
    public GroupSectionPair getSectionPair()
    {
        return new GroupSectionPair(com.dranetor.reports.common.enums.SectionType.STANDARD, (int)(rank() * 1000 + getSectionIndex()));
    }

    /** A name is a fixed section code: there is no position in it to start over (the formatter resets before it seeks a part). */
    public void reset()
    {
    }
}
