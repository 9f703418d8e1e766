package com.dranetor.reports.totaller.crosstab;


public class TreeLevel {

	// CrossTabGroupNode.java:122 Assert.check( headerCount == parent.getDepth() );
	public int getDepth()
	{
		return depth;
	}

	// CrossTabGroupNode.java:127 parent.groupCount() == groups.size();
	public void groupCount()
	{
		
	}

	// CrossTabGroupNode.java:144 (TreeBranch)parent.nodeAt(currentIndex);
	public Object nodeAt(int arg0)
	{
		return null;
	}

	private int depth;
}
