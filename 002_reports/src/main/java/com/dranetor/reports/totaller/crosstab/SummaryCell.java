package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.collections.IndexPairList;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.data.CellData;

/**
 * A value cell of a cross-tab grid: the summary values (CellData) of one row and column. A merged
 * cell stands for several cells folded together.
 */
public class SummaryCell extends Cell
{
	private CellData data;
	private final boolean merged;

	public SummaryCell(CellGrid grid, int index)
	{
		this(grid, index, false);
	}

	public SummaryCell(CellGrid grid, int index, boolean merged)
	{
		super(grid, index);
		this.merged = merged;
	}

	public boolean isMerged()
	{
		return merged;
	}

	public CellData getData()
	{
		return data;
	}

	public void setData(CellData data)
	{
		this.data = data;
	}

	public FieldValue getValue(FieldDefinition2 field)
	{
		return data == null ? null : data.get(field);
	}

	protected FieldValue evaluate(FieldDefinition2 field)
	{
		return getValue(field);
	}

	/** The numeric value of the summary at the index; 0 when it is missing or not a number. */
	private double number(int summaryIndex)
	{
		FieldValue value = data == null ? null : data.get(summaryIndex);
		return value instanceof NumericValue ? ((NumericValue) value).getDouble() : 0.0;
	}

	/** Adds the cell's value of the summary to the running total and returns the new total. */
	public double accumulate(int level, int summaryIndex, double total)
	{
		return total + number(summaryIndex);
	}

	/**
	 * Compares by the sort order's (direction, summary index) pairs in turn; direction 0 is
	 * ascending, any other descending.
	 */
	public int compare(SummaryCell other, IndexPairList order)
	{
		for (int i = 0; i < order.size(); i++)
		{
			int index = order.getFieldIndex(i);
			int result = Double.compare(number(index), other.number(index));
			if (result != 0)
				return order.getDirection(i) == 0 ? result : -result;
		}
		return 0;
	}
}
