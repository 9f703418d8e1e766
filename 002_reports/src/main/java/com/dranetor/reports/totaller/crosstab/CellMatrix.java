package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.CrossTabCursor;

/** A grid of cells that header slots (CellGrid) hold per row; each row has getCellCount() cells. */
public abstract class CellMatrix implements CrossTabCursor
{
	private Cell ownerCell;

	/** The number of cells of a row. */
	public abstract int getCellCount();

	/** The cell the matrix belongs to, or null. */
	public Cell getOwnerCell()
	{
		return ownerCell;
	}

	public void setOwnerCell(Cell ownerCell)
	{
		this.ownerCell = ownerCell;
	}
}
