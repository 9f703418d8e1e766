package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.util.IntHolder;
import com.dranetor.reports.common.value.FieldValue;

/**
 * A group of a cross-tab header level: besides its group and shown values it has the name computed
 * for it, and the grid position it was laid out at.
 */
public class GroupEntry extends ChildEntry {
	private final FieldValue computedName;
	private int gridPosition = -1;
	private int firstRow = -1;

	public GroupEntry(CrossTabGroupNode node, FieldValue groupValue, FieldValue displayValue, FieldValue computedName)
	{
		super(groupValue, displayValue, node);
		this.computedName = computedName;
	}

	public FieldValue getComputedName()
	{
		return computedName;
	}

	/** Takes the next grid position (gridPos moves on by the entry's width) and the first row. */
	public void layout(CrosstabLayout layout, TreeLevel parent, IntHolder gridPos, IntHolder firstRow)
	{
		this.gridPosition = gridPos.value;
		this.firstRow = firstRow.value;
		gridPos.value += getWidth();
	}

	public int getGridPosition()
	{
		return gridPosition;
	}

	public int getFirstRow()
	{
		return firstRow;
	}

	/** 0 when the group's records are exactly start..end, else the order of its first record against start. */
	public int compareRange(int start, int end)
	{
		int last = getFirstRecord() + getRecordCount() - 1;
		if (getFirstRecord() == start && last == end)
			return 0;
		return getFirstRecord() < start || (getFirstRecord() == start && last < end) ? -1 : 1;
	}

	/** Adds the entry's width to the count of laid-out columns. */
	public int addExtent(CrosstabLayout layout, int count)
	{
		return count + getWidth();
	}

	/** Takes the record range of the given cells' node. */
	public void update(TreeElement cells)
	{
		setFirstRecord(cells.getFirstRecord());
	}
}
