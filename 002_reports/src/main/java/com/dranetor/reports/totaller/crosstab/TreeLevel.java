package com.dranetor.reports.totaller.crosstab;


public class TreeLevel {

	public int getDepth()
	{
		return depth;
	}

	public void groupCount()
	{
		
	}

	public Object nodeAt(int arg0)
	{
		return null;
	}

	private int depth;
}
