package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.ReportObject2;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a cross-tab's row or column axis: its position on the axis, its group level, its
 * value, the group around it and the groups inside it. A total group sums the groups of its level.
 */
public class TotalGroupCell
{
	private final boolean column;
	private final int level;
	private int index;
	private boolean total;
	private boolean hidden;
	private FieldValue value;
	private TotalGroupCell parent;
	private final List children = new ArrayList();

	public TotalGroupCell(boolean column, int level, int index)
	{
		this.column = column;
		this.level = level;
		this.index = index;
	}

	/** The position of the group on its axis. */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getLevel()
	{
		return level;
	}

	public boolean isColumn()
	{
		return column;
	}

	public boolean isRow()
	{
		return !column;
	}

	public boolean isTotal()
	{
		return total;
	}

	public void setTotal(boolean total)
	{
		this.total = total;
	}

	/** A total of the row axis. */
	public boolean isRowTotal()
	{
		return !column && total;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public FieldValue getValue()
	{
		return value;
	}

	public void setValue(FieldValue value)
	{
		this.value = value;
	}

	public TotalGroupCell getParent()
	{
		return parent;
	}

	/** Adds a group inside this one. */
	public void addChild(TotalGroupCell child)
	{
		child.parent = this;
		children.add(child);
	}

	public int getChildCount()
	{
		return children.size();
	}

	public TotalGroupCell getChild(int index)
	{
		return (TotalGroupCell) children.get(index);
	}

	/** This group or the group around it at the given level; null if there is none. */
	public TotalGroupCell getAncestor(int level)
	{
		TotalGroupCell cell = this;
		while (cell != null && cell.getLevel() > level)
		{
			cell = cell.getParent();
		}
		return cell != null && cell.getLevel() == level ? cell : null;
	}

	/** The format of the group's level in the cross-tab definition. */
	public ReportObject2 getGroupFormat(CrossTabBase grid)
	{
		return column ? grid.getColumnGroupFormat(level) : grid.getRowGroupFormat(level);
	}

	public ReportObject2 getFormat(CrossTabBase grid)
	{
		return getGroupFormat(grid);
	}

	public ReportObject2 getGroupObject(CrossTabBase grid)
	{
		return getGroupFormat(grid);
	}

	/** Two groups share a label when their levels have the same format object. */
	public boolean sharesLabelWith(TotalGroupCell other, CrossTabBase grid)
	{
		return other != null && other.isColumn() == column && other.getGroupFormat(grid) == getGroupFormat(grid);
	}

	/** The cell holding the group's totals: where the group meets the other axis' grand total. */
	public CrossTabCell getSummaryCell(CrossTabBase crossTab)
	{
		return column ? crossTab.getCellAt(crossTab.getRowCount(), level) : crossTab.getCellAt(level, crossTab.getColumnCount());
	}
}
