package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.SectionType;

/** A section's place for ordering: its section type and its index (GroupName.getSectionPair builds one). */
public class GroupSectionPair
{
    private final SectionType sectionType;
    private final int index;

    public GroupSectionPair(SectionType sectionType, int index)
    {
        this.sectionType = sectionType;
        this.index = index;
    }

    public SectionType getSectionType()
    {
        return sectionType;
    }

    public int getIndex()
    {
        return index;
    }
}
