package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.CellRange;

/**
 * A cell of a cross-tab's totals grid (CrossTabCursor.getCell): the place its values are read
 * from (CellRange) and the row and column group levels it totals (TotalCell).
 */
public abstract class TotalCellRange extends CellRange implements TotalCell
{
}
