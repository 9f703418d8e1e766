package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

/** A cell of a cross-tab browse grid: the column it lies in, its row and its value. */
public class CrosstabCellBase
{
	private final ColumnHeader column;
	private final int row;
	private FieldValue value;

	public CrosstabCellBase(ColumnHeader column, int row)
	{
		this.column = column;
		this.row = row;
	}

	public ColumnHeader getColumn()
	{
		return column;
	}

	public int getRow()
	{
		return row;
	}

	public FieldValue getValue()
	{
		return value;
	}

	public void setValue(FieldValue value)
	{
		this.value = value;
	}
}
