package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.GroupRow;
import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouped rowset driven by crosstab groups.
 */
public class GroupedCrosstabRowset extends GroupedRowsetBase
{
    /**
     * Group list swapped with the top area's entry in the group list map
     */
    private EvaluationContext.GroupList savedGroupList;

    /**
     * Constructor.
     */
    GroupedCrosstabRowset(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, List plans, EvaluationContext.RowIterator iterator, EvaluationContext.RowListing rowList, EvaluationContext rowset) throws DataEngineException
    {
        super(view, level, afterGroup, section, plans, iterator, rowList, rowset);
    }

    /**
     * Builds the group rows for the top area and keeps them for swapGroupList()
     */
    protected void prepareGroupLists(List groups) throws DataEngineException
    {
        List expandedGroups = null;
        // Left-edge groups are expanded first, and only when hasRemainingGroups() holds.
        if (hasRemainingGroups())
        {
            // Get the left edge group
            int leftGroup = areaSpec.getGroupOffset() + 1;
            // Example: with a group offset of 0, leftGroup is section 1, which must exist in the
            // layout.
            Assert.isTrue(leftGroup < sectionLayout.getSectionCount());

            // Get the left area associated with this group
            int nLeftCount = areaSpec.getLeftGroupCount();
            // Example: offset 0 and 2 left groups select section 1 + 2 = 3. The cast assumes that
            // section is a detail layout.
            SectionLayout.GroupAreaPair leftArea = (SectionLayout.GroupAreaPair)sectionLayout.getSectionAt(leftGroup + nLeftCount).getAreaPair();
            // The left area, then its detail area, then the top area each filter the same lists in
            // turn. Rows seen by an earlier area's groups are dropped before the next pass.
            expandedGroups = expandGroupLists(leftArea.getArea(), groups, expandedGroups);
            expandedGroups = expandGroupLists(leftArea.getDetailArea(), groups, expandedGroups);
        }

        // Get the top edge
        Area topArea = sectionLayout.getSectionAt(sectionLayout.getSectionCount() - 1).getArea();
        // The top edge must be the last section in the layout.
        Assert.isTrue(topArea.isTopEdge());

        expandedGroups = expandGroupLists(topArea, groups, expandedGroups);
        expandedGroups = finishGroupLists(expandedGroups);

        // When the lists come out empty, savedGroupList is left as it was.
        if (!expandedGroups.isEmpty())
        {
            // Prepend the rows already recorded for the top area's group
            expandedGroups.addAll(0, ((EvaluationContext.GroupList)groupListMap.get(topArea.getInnermostGroup().getSectionCode())).rows);
            savedGroupList = new EvaluationContext.GroupList(topArea.getInnermostGroup(), expandedGroups);
        }
    }

    /**
     * Checks for unfulfilled left edge groups
     */
    private boolean hasRemainingGroups()
    {
        // Example: depth 3 and offset 1 leave 2 groups. A left count of 1 or 2 passes, while 0 or
        // 3 does not.
        int remainingGroups = groupDepth - areaSpec.getGroupOffset();
        int nLeftCount = areaSpec.getLeftGroupCount();
        return nLeftCount <= remainingGroups && nLeftCount > 0;
    }

    /**
     * Merges the given group lists with an existing list (or creates a new one)
     */
    private List expandGroupLists(Area area, List currentGroups, List existingGroups)
    {
        // Resolve the group lists
        List expandedGroups = existingGroups;
        if (expandedGroups == null)
        {
            // When called with no existing lists, a new list is built, one entry per row of
            // currentGroups.
            expandedGroups = new ArrayList(currentGroups.size());
        }

        // Build an independent group lists
        int nCount = currentGroups.size();
        for (int i = 0; i < nCount; ++i)
        {
            // Get the matching row group list
            List recordGroups = null;
            // existingGroups may be shorter than currentGroups; rows past its end are handled as
            // new.
            if (existingGroups != null && i < existingGroups.size())
            {
                recordGroups = (List)existingGroups.get(i);
            }

            // If it was previously emptied, don't bother
            if (recordGroups == null || !recordGroups.isEmpty())
            {
                // Get the values of each group in the current row
                List currentGroupValues = (List)currentGroups.get(i);

                // Create the list if there is none yet
                if (recordGroups == null)
                {
                    // This copies the values, so the filtering below never changes the caller's
                    // lists in currentGroups.
                    recordGroups = new ArrayList(currentGroupValues);
                    expandedGroups.add(recordGroups);
                }
                // If the row is different then replace the group list for the row
                else if (!currentGroupValues.containsAll(recordGroups))
                {
                    // containsAll() only checks that every recorded value is still current. A list
                    // that was filtered down to a subset of them is kept as it is.
                    recordGroups.clear();
                    recordGroups.addAll(currentGroupValues);
                }

                // Determine if we have seen any of the group rows before
                filterGroupRows(area, recordGroups);
            }
        }

        return expandedGroups;
    }

    /**
     * Removes any group rows that have been seen before
     */
    private void filterGroupRows(Area area, List recordGroups)
    {
        // Go through all groups of this area and make sure that we are not double processing a row
        int nGroupCount = area.getGroupCount();
        for (int nGroup = 0; nGroup < nGroupCount; nGroup++)
        {
            ReportSection group = area.getGroup(nGroup);
            // Every group of the area must have an entry in groupListMap.
            List groupRows = ((EvaluationContext.GroupList)groupListMap.get(group.getSectionCode())).rows;
            // Iterating backward keeps removal by index from skipping the next element.
            for (int nRow = recordGroups.size() - 1; nRow >= 0; --nRow)
            {
                if (groupRows.contains((GroupRow)recordGroups.get(nRow)))
                {
                    recordGroups.remove(nRow);
                }
            }

            // If we're empty then there is nothing else to compute.
            if (recordGroups.isEmpty())
            {
                // Once every row is filtered out, the remaining groups cannot remove anything
                // more.
                return;
            }
        }
    }

    /**
     * Swaps the stashed top edge group rows with those in the group list map
     */
    protected void swapGroupList()
    {
        // Check if we stashed any new group rows
        if (savedGroupList != null)
        {
            // The key is the innermost group of the top edge, the same one prepareGroupLists()
            // used.
            SectionCode top = sectionLayout.getSectionAt(sectionLayout.getSectionCount() - 1).getArea().getInnermostGroup().getSectionCode();
            EvaluationContext.GroupList oldGroupList = (EvaluationContext.GroupList)groupListMap.get(top);
            groupListMap.put(top, savedGroupList);
            // The old map entry is kept in its place, so calling this twice restores the map to
            // where it started.
            savedGroupList = oldGroupList;
        }
    }

    /**
     * Returns true if a new column is ready to be processed.
     */
    protected boolean shouldProcessColumn(ObjectKey oACWhenKey) throws DataEngineException
    {
        // Check the base class
        if (!super.shouldProcessColumn(oACWhenKey))
        {
            return false;
        }

        // Don't process groups unless they are at the last group level of the area
        Area areaTop = getCurrentSection().getOwningArea();
        // Only the innermost group level of the area is processed; for an area with 3 groups, that
        // is level 2.
        if (this.currentColumn.getGroupPosition().getLevel() != areaTop.getGroupCount() - 1)
        {
            return false;
        }

        // Test for remaining left groups
        if (hasRemainingGroups() && this.sortSpec.hasQuickGroups())
        {
            // When left groups remain and quick groups are present, subtotal columns are skipped.
            if (this.currentColumn.isSubtotal())
            {
                return false;
            }

            int nOffsetGroup = this.currentColumn.getGroupPosition().getOffset();
            // Example: with 2 sorts, columns at offsets 0 and 1 are processed.
            if (this.sortSpec.getSortCount() - 1 >= nOffsetGroup)
            {
                return true;
            }

            // Otherwise the offset must match the last left group.
            int nLeftGroup = areaSpec.getLeftGroupCount();
            // Example: offset 1 and 2 left groups accept only offset 2.
            return (nOffsetGroup == (areaSpec.getGroupOffset() + nLeftGroup - 1));
        }

        // Without remaining left groups or quick groups, a column reaching this point must be a
        // subtotal.
        Assert.isTrue(this.currentColumn.isSubtotal());
        return true;
    }
}
