package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.crosstab.ColumnHeader;
import com.dranetor.reports.totaller.crosstab.CrosstabCellBase;

/**
 * A cell of an OLAP cross-tab: one summary value, saved in VALUE_SIZE bytes. Every summary field of
 * the cell reads that value.
 */
class CrosstabCell extends CrosstabCellBase implements GridCell
{
	/** The bytes of a saved cell value: an 8-byte number. */
	static final int VALUE_SIZE = 8;

	CrosstabCell(ColumnHeader column, int row)
	{
		super(column, row);
	}

	FieldValue getFieldValue(FieldDefinition2 field) throws TotallerException
	{
		return getValue();
	}
}
