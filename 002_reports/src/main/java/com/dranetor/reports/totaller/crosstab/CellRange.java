package com.dranetor.reports.totaller.crosstab;


public class CellRange {

	// SummaryStore.java:1004 if (list.hasCells()) {
	public boolean hasCells()
	{
		return hasCellsFlag;
	}

	// SummaryStore.java:1006 int cells = list.getCellCount();
	public int getCellCount()
	{
		return cellCount;
	}

	// SummaryStore.java:1012 int offset = list.getStart(false);
	public int getStart(boolean arg0)
	{
		return 0;
	}

	// SummaryStore.java:1017 int whichList = list.getCellIndex(i);
	public int getCellIndex(int arg0)
	{
		return 0;
	}

	// SummaryStore.java:1018 length = list.getCellLength(i);
	public int getCellLength(int arg0)
	{
		return 0;
	}

	// SummaryStore.java:1022 length, list.getLast());
	public Object getLast()
	{
		return last;
	}

	// SummaryStore.java:1037 pending.set(list.getFirst(), range.getStart(false),
	public Object getFirst()
	{
		return first;
	}

	private boolean hasCellsFlag;
	private int cellCount;
	private Object last;
	private Object first;
}
