package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;

/**
 * A position in a cross-tab browse grid: primaryIndex is the row, secondaryIndex the column; -1 in
 * one of them addresses a header. Field values are read from the grid at the position.
 */
public class CellRangeBase extends com.dranetor.reports.totaller.TotalCellRange
{
	protected final CrosstabCursorBase reportContext;
	protected int primaryIndex;
	protected int secondaryIndex;

	public CellRangeBase(CrosstabCursorBase reportContext, int primaryIndex, int secondaryIndex)
	{
		this.reportContext = reportContext;
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
	}

	public void setPosition(int primaryIndex, int secondaryIndex)
	{
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
	}

	public FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
	{
		return reportContext.getCellValue(field, primaryIndex, secondaryIndex);
	}

	/** The group level of the row at the position; -1 for a column header. */
	public int getRowLevel()
	{
		return primaryIndex < 0 ? -1 : reportContext.getRowHeader(primaryIndex, false).getLevel();
	}

	/** The group level of the column at the position; -1 for a row header. */
	public int getColumnLevel()
	{
		return secondaryIndex < 0 ? -1 : reportContext.getColumnHeader(secondaryIndex, false).getLevel();
	}

	/** Whether the cell holds the same value as the cell before it in its column. */
	public boolean isRepeated()
	{
		if (primaryIndex <= 0 || secondaryIndex < 0)
			return false;
		CrosstabCellBase cell = reportContext.getCellAt(primaryIndex, secondaryIndex);
		CrosstabCellBase before = reportContext.getCellAt(primaryIndex - 1, secondaryIndex);
		return cell != null && before != null && cell.getValue() != null && cell.getValue().equals(before.getValue());
	}

	/** A defined cross-tab cell fits. */
	public boolean fits(com.dranetor.reports.reportdefinition.CrossTabCell cell)
	{
		return cell != null;
	}
}
