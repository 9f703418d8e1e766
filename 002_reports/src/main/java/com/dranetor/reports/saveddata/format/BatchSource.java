package com.dranetor.reports.saveddata.format;


public class BatchSource {

	public Object getHeader()
	{
		return header;
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	public Object getRecord(int arg0, Object arg1)
	{
		return null;
	}

	public Object getDataFlags()
	{
		return dataFlags;
	}

	private Object header;
	private int recordCount;
	private Object dataFlags;
}
