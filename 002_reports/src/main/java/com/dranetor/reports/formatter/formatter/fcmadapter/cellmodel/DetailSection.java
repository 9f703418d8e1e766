package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/** Makes the cells of the formatted objects of a detail (or any) section. */
final class DetailSection {
	private DetailSection() {
	}

	static ObjectCell getCell(FormattedPage object, CellGrid grid) {
		return new ObjectCell(object, grid);
	}
}
