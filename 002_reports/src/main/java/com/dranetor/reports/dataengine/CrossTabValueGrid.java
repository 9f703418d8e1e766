package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

/**
 * The value grid of a cross-tab chart object. Its labels take an extra first row and column when
 * saved (see ValueGrid.save); a cell is written with the value's own type and size.
 */
class CrossTabValueGrid extends ValueGrid
{
	CrossTabValueGrid(ReportObjectBase object)
	{
		super(object);
	}

	/** Only cells with a value are written, at the level asked for. */
	protected boolean shouldWriteCell(int row, int column, int level, CellBuffer cell)
	{
		FieldValue value = getValueFor(row, column, level);
		cell.setValue(value);
		return value != null;
	}
}
