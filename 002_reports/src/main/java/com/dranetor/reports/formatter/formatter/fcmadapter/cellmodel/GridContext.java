package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import com.dranetor.reports.common.BorderDefaults;

/** Where the cell grids of a page lie: the page origin, and where each grid's container lies on it. */
interface GridContext {
	BorderDefaults getOrigin();

	BorderDefaults getBounds(CellGrid grid);
}
