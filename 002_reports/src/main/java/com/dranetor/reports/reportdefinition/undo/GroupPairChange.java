package com.dranetor.reports.reportdefinition.undo;

import com.dranetor.reports.reportdefinition.SectionLayout;

/**
 * A group (its area pair) added or deleted, as reported to the document's listeners.
 */
public class GroupPairChange
{
    public final SectionLayout.GroupAreaPair groupAreaPair;
    public final boolean deleted;

    public GroupPairChange(SectionLayout.GroupAreaPair groupAreaPair, boolean deleted)
    {
        this.groupAreaPair = groupAreaPair;
        this.deleted = deleted;
    }
}
