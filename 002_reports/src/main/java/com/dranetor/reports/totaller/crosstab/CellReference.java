package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;

/** A position (row, column) in a cross-tab layout; its field values are read from the layout. */
public class CellReference extends com.dranetor.reports.totaller.TotalCellRange
{
	private final CrosstabLayout layout;
	private int row;
	private int column;

	public CellReference(CrosstabLayout layout, int row, int column)
	{
		this.layout = layout;
		this.row = row;
		this.column = column;
	}

	public void moveTo(int row, int column)
	{
		this.row = row;
		this.column = column;
	}

	public FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
	{
		return layout.getFieldValue(field, row, column);
	}

	public int getRowLevel()
	{
		return row < 0 ? -1 : layout.getRowHeader(row, false).getLevel();
	}

	public int getColumnLevel()
	{
		return column < 0 ? -1 : layout.getColumnHeader(column, false).getLevel();
	}

	/** Whether the cell holds the same cell as the one above it. */
	public boolean isRepeated()
	{
		return row > 0 && column >= 0 && layout.findGridCell(row, column) != null && layout.findGridCell(row, column) == layout.findGridCell(row - 1, column);
	}

	/** A defined cross-tab cell fits. */
	public boolean fits(com.dranetor.reports.reportdefinition.CrossTabCell cell)
	{
		return cell != null;
	}
}
