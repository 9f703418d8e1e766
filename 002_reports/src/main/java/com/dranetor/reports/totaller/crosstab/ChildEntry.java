package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a level of the cross-tab group tree: its group value (and the value shown for it),
 * its records, the level of the groups inside it, and its links to the groups of the same sort
 * value (when groups are sorted across parents).
 */
public class ChildEntry extends TreeElement {
    /** How the group is linked to other groups with the same sort value. */
    public static class Links {
        /** The group's value, and the value it is sorted by. */
        FieldValue value;
        FieldValue sortValue;
        /** The group this one is placed with (null: placed on its own). */
        ChildEntry owner;
        /** The groups placed with this one. */
        final List linked = new ArrayList();
        /** The column of the group's sorted detail summary. */
        int index = -1;
        /** The group's position in the sorted level; -1 until placed. */
        int position = -1;

        /** Fresh links: not placed, linked to no group. */
        static Links create() {
            return new Links();
        }
    }

    public Links links = new Links();
    private FieldValue displayValue;
    private CellRange cachedRecord;
    private int auditOffset;
    private boolean open;

    public ChildEntry(FieldValue groupValue, FieldValue displayValue, GroupLevel group) {
        super(group, groupValue);
        this.displayValue = displayValue;
        this.links.value = groupValue;
        this.links.sortValue = groupValue;
    }

    public FieldValue getGroupValue() {
        return value;
    }

    public void setGroupValue(FieldValue value) {
        this.value = value;
        this.links.value = value;
    }

    public FieldValue getDisplayValue() {
        return displayValue;
    }

    public void setGroup(GroupLevel group) {
        this.parentLevel = group;
    }

    public boolean isAggregate() {
        return false;
    }

    /** 0 when the group has the values, else the order of its group value against the given one. */
    public int compareValues(FieldValue groupValue, FieldValue shownValue) {
        if (value == null || groupValue == null) {
            return value == groupValue ? 0 : (value == null ? -1 : 1);
        }
        if (value.equals(groupValue) && (displayValue == null || shownValue == null || displayValue.equals(shownValue))) {
            return 0;
        }
        int order = value.compareTo(groupValue, null);
        return order != 0 ? order : 1;
    }

    /** Counts the record in the group and passes it to the groups inside. */
    public void addRecord(CellRange record, GroupCollector collector) throws TotallerException {
        recordCount++;
        open = true;
        if (childLevel != null) {
            childLevel.addRecord(record, collector);
        }
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setFirstRecord(int firstRecord) {
        this.firstRecord = firstRecord;
    }

    public int getAuditOffset() {
        return auditOffset;
    }

    public void setAuditOffset(int auditOffset) {
        this.auditOffset = auditOffset;
    }

    /** Keeps a copy of the group's first record (for sorting groups by record values). */
    public void cacheRecord(CellRange record) {
        this.cachedRecord = record;
    }

    public CellRange getCachedRecord() {
        return cachedRecord;
    }

    /** Records may still be added to the group. */
    public boolean isOpen() {
        return open;
    }

    public boolean isPartial() {
        return open;
    }

    public TreeElement findNode(int level, int key, int[] sortedIndexes) {
        return childLevel == null ? null : childLevel.findNode(level, key, sortedIndexes);
    }

    public TreeElement findNodeByRange(IndexPath indexes) {
        return childLevel == null ? null : childLevel.findNodeByRange(indexes);
    }

    public void processRecord(com.dranetor.reports.dataengine.RecordRange record, GroupCollector collector) throws TotallerException {
        if (childLevel != null) {
            childLevel.processRecord(record, collector);
        }
    }

    public void processRange(com.dranetor.reports.dataengine.RecordRange range, com.dranetor.reports.dataengine.RecordRange groupId) throws TotallerException {
        if (childLevel != null) {
            childLevel.processRange(range, groupId);
        }
    }

    /** Closes the group: no more records; the groups inside end too. */
    public void endGroup(com.dranetor.reports.dataengine.RecordRange groupId, GroupCollector collector) throws TotallerException {
        open = false;
        if (childLevel != null) {
            childLevel.endGroup(groupId, collector);
        }
    }

    public void finalizeLast(GroupCollector collector) throws TotallerException {
        open = false;
        if (childLevel != null) {
            childLevel.finalizeLast(collector);
        }
    }

    /** Lets the groups inside keep their kept groups (top N, others) in order. */
    public void sortChildren(GroupCollector collector, boolean deep) throws TotallerException {
        if (childLevel != null) {
            childLevel.closeGroup(collector);
        }
    }

    /** Finishes the groups inside before this group's totals are read. */
    public void rollUp(GroupCollector collector) throws TotallerException {
        if (childLevel != null) {
            childLevel.finalizeLast(collector);
        }
    }

    public void bindTotals(TotalUpdater distributor) throws TotallerException {
        if (childLevel != null) {
            childLevel.bindTotals(distributor);
        }
    }

    public void sortAndLink() throws TotallerException {
        if (childLevel != null) {
            childLevel.sortAndLink();
        }
    }

    /** The sorted detail column of the group becomes its position among the given columns. */
    public void rebaseColumns(ArrayList detailColumns) {
        int position = detailColumns.indexOf(new Integer(links.index));
        if (position >= 0) {
            links.index = position;
        }
        for (int i = 0; i < links.linked.size(); i++) {
            ((ChildEntry) links.linked.get(i)).rebaseColumns(detailColumns);
        }
    }

    /**
     * Places the group in the level's list at the index (its position), then the groups linked to
     * it after it; nested: the groups inside are sorted and linked too.
     */
    public void linkInto(SortedList groups, int index, boolean nested) throws TotallerException {
        int at = Math.min(Math.max(index, 0), groups.size());
        groups.insertAt(at, this);
        links.position = at;
        for (int i = 0; i < links.linked.size(); i++) {
            ((ChildEntry) links.linked.get(i)).linkInto(groups, at + 1 + i, nested);
        }
        if (nested) {
            sortAndLink();
        }
    }

    /** The group level layout of the level the group lies in. */
    public com.dranetor.reports.totaller.layout.GroupSpec getCrossTabGroup() {
        return parentLevel == null ? null : parentLevel.groupSpec;
    }
}
