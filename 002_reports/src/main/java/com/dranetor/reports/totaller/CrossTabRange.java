package com.dranetor.reports.totaller;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.SummaryField2;

/**
 * A node of a report's totals tree: one group instance with its label, value and summary values,
 * where its records lie, its parent, children and next sibling.
 */
public interface CrossTabRange
{
    CrossTabRange getParent();

    int getChildCount();

    CrossTabRange getChild(int index);

    /** The next node of the same level, or null. */
    CrossTabRange next();

    /** The depth of the node in the tree; the root has depth 0. */
    int getDepth();

    /** The group level the node totals. */
    int getGroupLevel();

    int getLevel();

    IndexPath getPath();

    String getName() throws TotallerException;

    String getLabel() throws TotallerException;

    String getText();

    /** The names of the groups from the top level down to this node, separated by '/'. */
    default String getNamePath() throws TotallerException
    {
        CrossTabRange parent = getParent();
        return parent == null || parent.getDepth() == 0 ? getName() : parent.getNamePath() + "/" + getName();
    }

    /** The group's value. */
    FieldValue getValue() throws TotallerException;

    FieldValue getFieldValue(SummaryField2 summary) throws TotallerException;

    /** The first record of the group; relative: counted from the parent's first record. */
    int getStart(boolean relative);

    /** The number of records of the group. */
    int getLength();

    int getEndIndex();

    int getPosition();

    int getOffset();

    void addOffset(int offset);

    int getRecordNumber(boolean relative);

    int getDataOffset(boolean relative);

    int getRangeIndex(boolean relative);

    /** Whether a page break header starts at the group. */
    boolean isBreakHeader();

    CrossTabCursor getCursor();

    /** The first node below this one, for the given result mode; null without children. */
    CrossTabRange getSubRange(int mode);
}
