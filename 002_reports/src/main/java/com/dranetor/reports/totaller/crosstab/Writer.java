package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;

public class Writer {

	public void setGroupIndex(int arg0)
	{
		this.groupIndex = arg0;
	}

	public void setRecordIndex(int arg0)
	{
		this.recordIndex = arg0;
	}

	public void setLevelIndexes(IndexPath arg0)
	{
		this.levelIndexes = arg0;
	}

	public void setRecordRange(int arg0, int arg1, int arg2)
	{
		
	}

	public void writeHeader(int arg0)
	{
		
	}

	public void writeFooter(int arg0)
	{
		
	}

	public Object writeChain(int arg0, int arg1)
	{
		return null;
	}

	public Object writeBreak(int arg0, boolean arg1)
	{
		return null;
	}

	private int groupIndex;
	private int recordIndex;
	private IndexPath levelIndexes;
}
