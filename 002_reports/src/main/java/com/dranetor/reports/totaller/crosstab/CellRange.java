package com.dranetor.reports.totaller.crosstab;


public class CellRange {

	public boolean hasCells()
	{
		return hasCellsFlag;
	}

	public int getCellCount()
	{
		return cellCount;
	}

	public int getStart(boolean arg0)
	{
		return 0;
	}

	public int getCellIndex(int arg0)
	{
		return 0;
	}

	public int getCellLength(int arg0)
	{
		return 0;
	}

	public Object getLast()
	{
		return last;
	}

	public Object getFirst()
	{
		return first;
	}

	private boolean hasCellsFlag;
	private int cellCount;
	private Object last;
	private Object first;
}
