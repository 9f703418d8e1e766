package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

/** How a row of the cell model may be broken: not at all, split (it may split or grow), or the last row of its container. */
enum GroupHeaderSection {
	NONE, SPLIT, LAST
}
