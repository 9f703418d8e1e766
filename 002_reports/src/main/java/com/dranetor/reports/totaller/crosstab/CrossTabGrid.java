package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.CrossTabBase;

/**
 * A cross-tab grid as it is written to the grid stream: its cross-tab, its row and column header
 * slots and the cell that stands for a missing cell.
 */
public abstract class CrossTabGrid extends CellMatrix
{
	private Cell blankCell;

	public abstract CrossTabBase getCrossTab();

	public abstract FormulaSlot getRow(int index, boolean absolute);

	public abstract FormulaSlot getColumn(int index, boolean absolute);

	/** The cell written where the grid has none; null: none is written. */
	public Cell getBlankCell()
	{
		return blankCell;
	}

	public void setBlankCell(Cell blankCell)
	{
		this.blankCell = blankCell;
	}
}
