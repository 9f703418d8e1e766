package com.dranetor.reports.totaller.crosstab;


public class TreeBranch {

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public Object getSpan()
	{
		return span;
	}

	public int getChildLevel()
	{
		return childLevel;
	}

	private int startIndex;
	private int endIndex;
	private Object span;
	private int childLevel;
}
