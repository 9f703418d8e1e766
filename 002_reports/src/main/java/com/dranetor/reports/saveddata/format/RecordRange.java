package com.dranetor.reports.saveddata.format;


import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

public class RecordRange {

	public void write(ObjectWriter arg0)
	{
		
	}

	public Object read(RecordReader arg0)
	{
		return null;
	}

	public int getSpilledOffset()
	{
		return spilledOffset;
	}

	public int getStreamOffset()
	{
		return streamOffset;
	}

	public void setFirstRecord(int arg0)
	{
		this.firstRecord = arg0;
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	private int spilledOffset;
	private int streamOffset;
	private int firstRecord;
	private int recordCount;
	public void setSpilledOffset(int arg0)
	{
		this.spilledOffset = arg0;
	}

	public void setStreamOffset(int arg0)
	{
		this.streamOffset = arg0;
	}

}
