package com.dranetor.reports.totaller;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.crosstab.AxisSpec;
import com.dranetor.reports.totaller.crosstab.Cell;
import com.dranetor.reports.totaller.crosstab.CrosstabCellBase;
import com.dranetor.reports.totaller.crosstab.CrosstabCursorBase;

/**
 * Builds and fills the value grids read back from a cross-tab's grid stream, through the cursor
 * creator of the grid's kind: it creates the grid, reads its cells, stores the header values and
 * cell values read, and finishes the grid.
 */
public class GridHelper {
	private CrossTabCursorCreator creator;
	private CrossTabCursor gridOwner;

	public void setCreator(CrossTabCursorCreator creator) {
		this.creator = creator;
	}

	public CrossTabCursorCreator getCreator() {
		return creator;
	}

	public GridCell readCellValue(StreamAdapter stream, TotalGroupCell column, int row) throws ReportException {
		return creator.readCellValue(stream, (HeaderNode) column, row);
	}

	public CrossTabCursor createGrid(CrossTabBase crossTab, int rowCount, int columnCount, StreamAdapter stream) throws ReportException {
		return creator.createCursor(crossTab, rowCount, columnCount, stream);
	}

	/** The column header at the index takes the axis value read. */
	public void storeColumn(CrossTabCursor grid, AxisSpec axis, int index) {
		grid.getColumn(index, true).setValue(axis.getValue());
	}

	public void storeRow(CrossTabCursor grid, AxisSpec axis, int index) {
		grid.getRow(index, true).setValue(axis.getValue());
	}

	/** The row has cellCount cells: nothing to prepare, the grid has them all. */
	public void storeCellCount(CrossTabCursor grid, int row, int cellCount) {
	}

	/** The cell of the row at the column takes the value read. */
	public void storeCell(CrossTabCursor grid, int row, int column, GridCell value) {
		if (grid instanceof CrosstabCursorBase && value instanceof CrosstabCellBase) {
			CrosstabCellBase cell = ((CrosstabCursorBase) grid).getCellAt(row, column);
			if (cell != null) {
				cell.setValue(((CrosstabCellBase) value).getValue());
			}
		}
	}

	public void finalizeGrid(CrossTabCursor grid, boolean hasBaseGroup) {
	}

	public void setGridOwner(CrossTabCursor grid) {
		this.gridOwner = grid;
	}

	public CrossTabCursor getGridOwner() {
		return gridOwner;
	}

	/** The grid is complete: the creator is told. */
	public void finishGridLayout(CrossTabCursor grid) {
		creator.afterCreate(grid);
	}

	/** Cells of a totals layout are not spilled value cells: nothing is written for them. */
	public void writeCell(StreamAdapter stream, Cell cell) throws TotallerException {
	}
}
