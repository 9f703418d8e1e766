package com.dranetor.reports.totaller.crosstab;


public class CellMatrix {

	// Cell.java:89 return this == ((CellMatrix)this.grid.getOwner()).getOwnerCell();
	public Object getOwnerCell()
	{
		return ownerCell;
	}

	// CellGrid.java:50 int var3 = this.owner.getCellCount();
	public int getCellCount()
	{
		return cellCount;
	}

	private Object ownerCell;
	private int cellCount;
}
