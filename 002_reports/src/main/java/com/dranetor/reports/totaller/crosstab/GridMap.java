package com.dranetor.reports.totaller.crosstab;



public class GridMap {
    public static class Key {
    }
	/** CrossTabGroupTree.java:570 GridMap helper = new GridMap(header.crossTabMapEntrySize); */
	public GridMap(int arg0)
	{
		this.intArg = arg0;
	}

	private int intArg;
	/** CrossTabGroupTree.java:396 GridMap helper = new GridMap(); */
	public GridMap()
	{
	}
}
