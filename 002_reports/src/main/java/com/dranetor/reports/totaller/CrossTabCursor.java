package com.dranetor.reports.totaller;

import java.util.List;

/** The totals grid of a cross-tab: its row and column group cells and the value cells. */
public interface CrossTabCursor
{
    int getRowCount();

    int getColumnCount();

    /** absolute: the index counts hidden groups too. */
    TotalGroupCell getRow(int index, boolean absolute);

    TotalGroupCell getColumn(int index, boolean absolute);

    TotalCell getCell(int row, int column);

    /** The cells of the rows (byRow) or columns at a group level. */
    List getCells(boolean byRow, int level);
}
