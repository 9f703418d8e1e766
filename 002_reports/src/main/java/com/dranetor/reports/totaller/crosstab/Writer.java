package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;

public class Writer {

	// CrossTabGroupTree.java:170 writer.setGroupIndex(-1);
	public void setGroupIndex(int arg0)
	{
		this.groupIndex = arg0;
	}

	// CrossTabGroupTree.java:171 writer.setRecordIndex(NO_INDEX);
	public void setRecordIndex(int arg0)
	{
		this.recordIndex = arg0;
	}

	// CrossTabGroupTree.java:173 writer.setLevelIndexes(levelIndexes);
	public void setLevelIndexes(IndexPath arg0)
	{
		this.levelIndexes = arg0;
	}

	// CrossTabGroupTree.java:201 writer.setRecordRange(depth, start, nRecords);
	public void setRecordRange(int arg0, int arg1, int arg2)
	{
		
	}

	// SummaryStore.java:392 out.writeHeader(getSummaryIndex());
	public void writeHeader(int arg0)
	{
		
	}

	// SummaryStore.java:396 out.writeFooter(getSummaryIndex());
	public void writeFooter(int arg0)
	{
		
	}

	// SummaryStore.java:401 out.writeChain(getSummaryIndex(),
	public Object writeChain(int arg0, int arg1)
	{
		return null;
	}

	// SummaryStore.java:407 out.writeBreak(getSummaryIndex() - 1,
	public Object writeBreak(int arg0, boolean arg1)
	{
		return null;
	}

	private int groupIndex;
	private int recordIndex;
	private IndexPath levelIndexes;
}
