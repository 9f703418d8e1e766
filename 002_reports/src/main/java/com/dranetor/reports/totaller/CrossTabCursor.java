package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.CellRange;

import java.util.List;

/** The totals grid of a cross-tab: its row and column group cells and the value cells. */
public interface CrossTabCursor
{
    int getRowCount();

    int getColumnCount();

    /** absolute: the index counts hidden groups too. */
    TotalGroupCell getRow(int index, boolean absolute);

    TotalGroupCell getColumn(int index, boolean absolute);

    /** The cell at row and column; -1 in one place addresses the header of the other. */
    TotalCellRange getCell(int row, int column);

    /** The same as getCell. */
    CellRange getCellRange(int row, int column);

    /** The index of the group, at the given level, around the cursor's current row. */
    int getCellValue(int level);

    /** The row group at the index. */
    TotalGroupCell getNode(int index, boolean absolute);

    /** The cells of the rows (byRow) or columns at a group level. */
    List getCells(boolean byRow, int level);
}
