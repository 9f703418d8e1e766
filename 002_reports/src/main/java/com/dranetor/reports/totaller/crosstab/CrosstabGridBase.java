package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.TotalGroupCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of a cross-tab being laid out: the row header slots (cellGrids, each holding the cells
 * of its row), the column header slots (labels) and the cross-tab it is for.
 */
public abstract class CrosstabGridBase extends CrossTabGrid
{
	protected final CrossTabBase reportObject;
	/** FormulaSlot (CellGrid) per row */
	protected List cellGrids = new ArrayList();
	/** HeaderLabel per column */
	protected List labels = new ArrayList();
	/** The cell reference handed out by getCellRef, moved for each position. */
	protected CellReference cellRange;
	private int rowDimension;
	private int columnDimension;
	private boolean prepared;
	private int position;

	protected CrosstabGridBase(CrossTabBase reportObject)
	{
		this.reportObject = reportObject;
	}

	public CrossTabBase getDefinition()
	{
		return reportObject;
	}

	/** The cross-tab the grid's formats come from. */
	public CrossTabBase getContext()
	{
		return reportObject;
	}

	/** The reference to the cell at row and column (-1 in one place: a header). */
	public abstract com.dranetor.reports.totaller.TotalCellRange getCellRef(int row, int column);

	/** Forgets the headers and cells; keepLabels keeps the column headers. */
	protected void reset(boolean keepLabels)
	{
		cellGrids = new ArrayList();
		if (!keepLabels)
			labels = new ArrayList();
		prepared = false;
	}

	protected void prepare(boolean first)
	{
		prepared = true;
		if (first)
			position = 0;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	/** The row and column counts the grid is built for. */
	protected void setDimensions(int rows, int columns)
	{
		this.rowDimension = rows;
		this.columnDimension = columns;
	}

	public int getRowDimension()
	{
		return rowDimension;
	}

	public int getColumnDimension()
	{
		return columnDimension;
	}

	public int getRowHeaderCount()
	{
		return cellGrids.size();
	}

	public int getColumnHeaderCount()
	{
		return labels.size();
	}

	public FormulaSlot getRowHeader(int index, boolean absolute)
	{
		return (FormulaSlot) cellGrids.get(index);
	}

	public FormulaSlot getColumnHeader(int index, boolean absolute)
	{
		return (FormulaSlot) labels.get(index);
	}

	/** The cell of the row at the column, or null. */
	public Object getGridCell(int row, int column)
	{
		return getRowHeader(row, false).getSlotCell(column);
	}

	/** The cell at row and column, or null when the position is outside the grid. */
	public Cell findGridCell(int row, int column)
	{
		if (row < 0 || row >= getRowHeaderCount() || column < 0 || column >= getColumnHeaderCount())
			return null;
		Object cell = getGridCell(row, column);
		return cell instanceof Cell ? (Cell) cell : null;
	}

	/** The index of the slot among the rows from the given one on (forward) or back; -1 if absent. */
	protected int findRowFormula(FormulaSlot slot, int from, boolean forward)
	{
		return find(cellGrids, slot, from, forward);
	}

	protected int findColumnFormula(FormulaSlot slot, int from, boolean forward)
	{
		return find(labels, slot, from, forward);
	}

	private static int find(List slots, FormulaSlot slot, int from, boolean forward)
	{
		for (int i = from; i >= 0 && i < slots.size(); i += forward ? 1 : -1)
		{
			if (slots.get(i) == slot)
				return i;
		}
		return -1;
	}

	public int getCellCount()
	{
		return getColumnHeaderCount();
	}

	public int getRowCount()
	{
		return getRowHeaderCount();
	}

	public int getColumnCount()
	{
		return getColumnHeaderCount();
	}

	public FormulaSlot getRow(int index, boolean absolute)
	{
		return getRowHeader(index, absolute);
	}

	public FormulaSlot getColumn(int index, boolean absolute)
	{
		return getColumnHeader(index, absolute);
	}

	public CrossTabBase getCrossTab()
	{
		return reportObject;
	}

	public TotalGroupCell getNode(int index, boolean absolute)
	{
		return getRow(index, absolute);
	}

	public com.dranetor.reports.totaller.TotalCellRange getCell(int row, int column)
	{
		return getCellRef(row, column);
	}

	public CellRange getCellRange(int row, int column)
	{
		return getCell(row, column);
	}

	public List getCells(boolean byRow, int level)
	{
		List result = new ArrayList();
		List slots = byRow ? cellGrids : labels;
		for (int i = 0; i < slots.size(); i++)
		{
			if (((FormulaSlot) slots.get(i)).getLevel() == level)
				result.add(slots.get(i));
		}
		return result;
	}

	public void setPosition(int row)
	{
		position = row;
	}

	public int getCellValue(int level)
	{
		if (position < 0 || position >= getRowHeaderCount())
			return -1;
		TotalGroupCell group = getRowHeader(position, false).getAncestor(level);
		return group == null ? -1 : group.getIndex();
	}
}
