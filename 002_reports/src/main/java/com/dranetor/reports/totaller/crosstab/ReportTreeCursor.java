/*
 * Wraps one node of a summary tree as a cross-tab range, pairing the TreeElement with the
 * IndexPath that leads to it from the root, so that path length always equals the element's depth.
 * Child, sibling and parent moves read the element's child or parent GroupLevel and build a new
 * cursor with an extended, shifted or shortened path. next and previous fall back to asking the
 * SummaryDataSource for a node at the same depth when the parent has no neighbouring group.
 * Relative indexes subtract a mutable offset, and buildPath turns the chain of ancestors into a
 * slash-separated text path.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.layout.FieldList;

class ReportTreeCursor
    implements CrossTabRange, NodeCursor
{
    private final SummaryDataSource node;
    private final TreeElement element;
    private final IndexPath path;
    /**
     * Shift subtracted from the element's index whenever a relative index is asked for; starts at
     * 0 so relative and absolute agree until setOffset or addOffset changes it.
     */
    private int offset = 0;
    /**
     * Segment name describeNode uses for levels deeper than the field list, where there is no
     * group condition to name the node by.
     */
    private static final String childIndexName = "ChildIndex";
    ReportTreeCursor(SummaryDataSource node, TreeElement element, IndexPath path)
    {
        this.node = node;
        this.element = element;
        this.path = path;
        // Every navigation method relies on the path having one entry per level, so a mismatched
        // path is rejected here rather than producing wrong sibling indexes later.
        Assert.isTrue(this.element.getDepth() == this.path.getLength());
    }
    public void setOffset(int offset)
    {
        this.offset = offset;
    }
    public boolean hasChildren()
    {
        return element.getChildCount() != 0;
    }
    public int getChildCount()
    {
        return element.getChildCount();
    }
    public CrossTabRange getChild(int index)
    {
        // Only the upper bound is checked here; the new path records the requested index, which
        // level.nodeAt(index) must resolve to a non-null entry.
        if(index >= getChildCount())
        {
            throw new IndexOutOfBoundsException();
        }
        GroupLevel level = element.getChildLevel();
        IndexPath childPath = path.append(index);
        ChildEntry child = level.nodeAt(index);
        Assert.isTrue(child != null);
        return new ReportTreeCursor(node, child, childPath);
    }
    public CrossTabRange getItemAt(final int index)
    {
        ReportTreeCursor result = null;
        int start = element.getIndex();
        // Accepts absolute record indexes inside this node's span: with index 10 and count 5,
        // indexes 10 to 14 pass and anything else throws. A node without a child level returns
        // null even for an index in range.
        if(index >= start && index <= start + getCount() - 1)
        {
            GroupLevel level = element.getChildLevel();
            if(level != null)
            {
                // The child is located by record index at this cursor's depth, then its position
                // within the level becomes the last path entry so the new cursor's path stays
                // consistent with its element.
                final TreeElement tmp = level.findNode(path.getLength(), index, null);
                Assert.isTrue(tmp != null);
                int pos = level.indexOf(tmp);
                IndexPath foundPath = path.append(pos);
                result = new ReportTreeCursor(node, tmp, foundPath);
            }
            return result;
        }
        throw new IndexOutOfBoundsException();
    }
    public boolean hasNextSibling()
    {
        int depth = path.getLength();
        // The root (depth 0) has no parent level and so never has a sibling; otherwise the path's
        // index at this depth must leave room in the parent's group count.
        if(depth > 0 && path.getIndex(depth) + 1 < element.getParentLevel().groupCount())
        {
            return true;
        }
        return false;
    }
    public CrossTabRange nextSibling()
    {
        ReportTreeCursor result = null;
        GroupLevel level = element.getParentLevel();
        if(level != null)
        {
            int depth = path.getLength();
            int index = path.getIndex(depth);
            // Returns null rather than throwing when this is the last group under its parent, or
            // when the element has no parent level.
            if(index + 1 < level.groupCount())
            {
                ChildEntry tmp = level.nodeAt(index + 1);
                IndexPath newPath = path.nextSibling();
                result = new ReportTreeCursor(node, tmp, newPath);
            }
        }
        return result;
    }
    public CrossTabRange previousSibling()
    {
        ReportTreeCursor result = null;
        int depth = path.getLength();
        int index = path.getIndex(depth);
        // A first child (index 0) has no previous sibling and yields null; otherwise the parent
        // level must exist and hold the entry at index - 1.
        if(index > 0)
        {
            IndexPath newPath = path.previousSibling();
            GroupLevel level = element.getParentLevel();
            Assert.isTrue(level != null);
            ChildEntry tmp = level.nodeAt(index - 1);
            Assert.isTrue(tmp != null);
            result = new ReportTreeCursor(node, tmp, newPath);
        }
        return result;
    }
    public CrossTabRange next()
    {
        CrossTabRange result = null;
        GroupLevel level = element.getParentLevel();
        if(level != null)
        {
            int depth = path.getLength();
            // Prefers the next group under the same parent; past the last one, the data source is
            // asked for the node at this depth that starts right after this one, e.g. relative
            // index 4 and count 3 give getNode(depth, 7). The root returns null.
            if(path.getIndex(depth) + 1 < level.groupCount())
            {
                return nextSibling();
            }
            int i = getIndex(true) + getCount();
            return node.getNode(depth, i);
        }
        return result;
    }
    public CrossTabRange previous()
    {
        CrossTabRange result = null;
        // Nothing precedes a node whose relative index is 0, so null is returned; otherwise a
        // previous sibling is preferred and the data source supplies the node ending just before
        // this one.
        if(getIndex(true) > 0)
        {
            int depth = path.getLength();
            if(path.getIndex(depth) > 0)
            {
                return previousSibling();
            }
            return node.getNode(depth, getIndex(true) - 1);
        }
        return result;
    }
    public CrossTabRange getParent()
    {
        // Depth 0 is the root and has no parent; otherwise the parent element is the record that
        // owns this element's parent level.
        if(path.getLength() > 0)
        {
            IndexPath parentPath = path.getParent();
            TreeElement parentElement = element.getParentLevel().getParentRecord();
            return new ReportTreeCursor(node, parentElement, parentPath);
        }
        return null;
    }
    public int getCount()
    {
        return element.getCount();
    }
    public int getWidth()
    {
        return element.getWidth();
    }
    public int getIndex(boolean relative)
    {
        int count = element.getIndex();
        // With element index 12 and offset 5, a relative request yields 7 and an absolute one 12.
        return relative ? count - offset : count;
    }
    public int getRepeatCount()
    {
        // Non-repeating nodes count once; only a GroupTree element can supply a repeat count.
        if(element.isRepeating())
        {
            Assert.isTrue(element instanceof GroupTree);
            return ((GroupTree) element).getRepeatCount();
        }
        return 1;
    }
    public int getSectionIndex(int offset)
    {
        Assert.isTrue(element instanceof GroupTree);
        return ((GroupTree) element).getSectionIndex(offset);
    }
    public int getRowIndex(int offset)
    {
        Assert.isTrue(element instanceof GroupTree);
        return ((GroupTree) element).getRowIndex(offset);
    }
    public int getDepth()
    {
        return element.getDepth();
    }
    public IndexPath getPath()
    {
        return path;
    }
    public boolean isEmpty()
    {
        return element.isEmpty();
    }
    public boolean isRepeating()
    {
        return element.isRepeating();
    }
    public boolean isVisible()
    {
        return element.isVisible();
    }
    public String getName()
        throws TotallerException
    {
        return element.getName();
    }
    public FieldValue getValue()
        throws TotallerException
    {
        return element.getValue();
    }
    public FieldValue getFormulaValue(SubreportLink formula)
        throws TotallerException
    {
        return element.getFormulaValue(formula);
    }
    public int getType()
    {
        return element.getType();
    }
    public boolean isNextSiblingAvailable()
    {
        return hasNextSibling();
    }
    public int getPosition()
    {
        return element.getPosition();
    }
    public int getOrder()
    {
        return element.getOrder();
    }
    public int getStartIndex()
    {
        // Both start indexes are fixed at 0 and are only valid when the container holds complete
        // data.
        Assert.isTrue(!element.getContainer().isPartial());
        return 0;
    }
    public int getFirstIndex()
    {
        Assert.isTrue(!element.getContainer().isPartial());
        return 0;
    }
    public void setFormat(String format, boolean descending, boolean emptyStrings)
    {
        element.setFormat(format, descending, emptyStrings);
    }
    public FieldDefinition getPrimaryDefinition()
    {
        // The root has no cross-tab group and yields null; deeper elements are treated as
        // ChildEntry instances to reach their group's fields.
        if(element.getDepth() == 0)
        {
            return null;
        }
        return ((ChildEntry) element).getCrossTabGroup().getPrimaryField();
    }
    public FieldDefinition getSecondaryDefinition()
    {
        if(element.getDepth() == 0)
        {
            return null;
        }
        return ((ChildEntry) element).getCrossTabGroup().getSecondaryField();
    }
    public CrossTabCursor resolve(CrossTabReportObject object)
        throws TotallerException
    {
        return element.resolve(object);
    }
    /** The node's depth is its group level. */
    public int getGroupLevel()
    {
        return getDepth();
    }
    public int getLevel()
    {
        return getDepth();
    }
    public String getLabel()
    {
        return element.getName();
    }
    public String getText()
    {
        return element.getName();
    }
    public FieldValue getFieldValue(SummaryField2 summary) throws TotallerException
    {
        return element.getSummaryValue(summary);
    }
    /** The first record of the group: its index. */
    public int getStart(boolean relative)
    {
        return getIndex(relative);
    }
    public int getLength()
    {
        return getCount();
    }
    public int getEndIndex()
    {
        // Inclusive last record index: absolute index 10 with count 5 gives 14.
        return getIndex(false) + getCount() - 1;
    }
    public int getOffset()
    {
        return offset;
    }
    public void addOffset(int delta)
    {
        offset += delta;
    }
    public int getRecordNumber(boolean relative)
    {
        return getIndex(relative);
    }
    public int getDataOffset(boolean relative)
    {
        // Since getStartIndex is always 0, the relative form is simply the negated offset.
        return relative ? getStartIndex() - offset : getStartIndex();
    }
    public int getRangeIndex(boolean relative)
    {
        return getIndex(relative);
    }
    /** A repeating group starts a page break header. */
    public boolean isBreakHeader()
    {
        return isRepeating();
    }
    public CrossTabCursor getCursor()
    {
        return getNodeAt(0, false);
    }
    public CrossTabRange getSubRange(int mode)
    {
        // The mode argument is ignored; the sub-range is the first child, or null for a leaf.
        return hasChildren() ? getChild(0) : null;
    }
    /** The grid of the node at the index (see getNodeAt). */
    Object getItem(int index, boolean absolute)
    {
        return getNodeAt(index, absolute);
    }
    int getBaseIndex()
    {
        return element.getBaseIndex();
    }
    CrossTabCursor getNodeAt(int index, boolean absolute)
    {
        return element.getNodeAt(index, absolute);
    }
    private static String describeNode(SummaryDataSource value, CrossTabRange range)
        throws TotallerException
    {
        StringBuffer buffer = new StringBuffer("");
        buffer.append('/');
        final IndexPath childPath = range.getPath();
        final int depth = range.getDepth();
        FieldList fields = value.getFieldList();
        // Levels covered by the field list are named by their group's condition formula and the
        // node's name, as "/formula[name]"; deeper levels fall back to "/ChildIndex[n]" using the
        // path's index at that depth.
        if(depth <= fields.getCount() - 1)
        {
            buffer.append(fields.getField(depth).getGroup().getConditionField().getFormulaForm());
            buffer.append('[');
            String name = range.getName();
            // A node at a grouped level must have a name, otherwise its segment could not identify
            // it, so a null name is reported as an error instead of being appended.
            if(name == null)
            {
                throw new TotallerException(TotallerResources.getFactory(), "TotallerNodeNameEmpty");
            }
            buffer.append(name);
            buffer.append(']');
        }
        else
        {
            buffer.append(childIndexName);
            buffer.append('[');
            buffer.append(childPath.getIndex(depth));
            buffer.append(']');
        }
        return buffer.toString();
    }
    // Builds the path by walking up through the parents, prepending one segment per level.
    static String buildPath(CrossTabRange node, SummaryDataSource value)
        throws TotallerException
    {
        StringBuffer buffer = new StringBuffer("");
        // The loop stops at depth 0, so the root adds no segment, and inserting each segment at
        // the front leaves the outermost level first, e.g. "/first[a]/second[b]" for a depth-2
        // node.
        while((node != null) && (node.getDepth() >= 1))
        {
            buffer.insert(0, describeNode(value, node));
            node = node.getParent();
        }
        return buffer.toString();
    }
    public String toPathString()
        throws TotallerException
    {
        // Passes this cursor's own data source, whose field list decides how each level's segment
        // is written.
        return buildPath(this, node);
    }
}
