package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cell of one formatted object of a container: it lies where the object lies in the container,
 * counted from the grid's origin, and is as large as the object. Its rows map the cell's y offset
 * to the cell.
 */
class ObjectCell extends Cell {
	private final FormattedPage object;
	private final CellGrid grid;

	ObjectCell(FormattedPage object, CellGrid grid) {
		this.object = object;
		this.grid = grid;
	}

	FormattedPage getObject() {
		return object;
	}

	void layout(CMCellModelOptions options, int x, int y) {
		BorderDefaults rect = grid.getCellRect(this);
		this.xOffset = x + rect.x;
		this.yOffset = y + rect.y;
		this.size = object.getSize();
	}

	/** Row offset to the cells starting there; this cell at its y offset. */
	Map getRows() {
		Map rows = new TreeMap();
		List cells = new ArrayList();
		cells.add(this);
		rows.put(new Integer(yOffset), cells);
		return rows;
	}
}
