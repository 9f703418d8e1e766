package com.dranetor.reports.totaller.crosstab;


public class TreeBranch {

	// CrossTabGroupNode.java:165 currentNode.compareRange(currentBranch.getStartIndex(), currentBranch.getEndIndex()) != 0;
	public int getStartIndex()
	{
		return startIndex;
	}

	// CrossTabGroupNode.java:165 currentNode.compareRange(currentBranch.getStartIndex(), currentBranch.getEndIndex()) != 0;
	public int getEndIndex()
	{
		return endIndex;
	}

	// CrossTabGroupNode.java:172 currentBranch.getSpan();
	public Object getSpan()
	{
		return span;
	}

	// CrossTabGroupNode.java:187 TreeLevel childBranch = (TreeLevel) currentBranch.getChildLevel();
	public int getChildLevel()
	{
		return childLevel;
	}

	private int startIndex;
	private int endIndex;
	private Object span;
	private int childLevel;
}
