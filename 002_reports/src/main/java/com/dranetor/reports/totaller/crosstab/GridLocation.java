package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.CrossTabCursor;

/** Where a value grid is: in memory (grid) or at an offset of the grids stream (-1: none). */
public class GridLocation {
	public CrossTabCursor grid;
	public long offset;

	public GridLocation(CrossTabCursor grid, long offset) {
		this.grid = grid;
		this.offset = offset;
	}
}
