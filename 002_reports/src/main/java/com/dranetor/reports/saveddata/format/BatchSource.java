package com.dranetor.reports.saveddata.format;


public class BatchSource {

	// BatchStreams.java:228 BatchKind batchKind = source.getHeader().getKind();
	public Object getHeader()
	{
		return header;
	}

	// BatchStreams.java:259 int recordCount = source.getRecordCount();
	public int getRecordCount()
	{
		return recordCount;
	}

	// BatchStreams.java:261 byte[] batchData = source.getRecord(i, null);
	public Object getRecord(int arg0, Object arg1)
	{
		return null;
	}

	// BatchStreams.java:284 value = FieldValue.fromBytes(batchData, pos, length, type, false, source.getDataFlags());
	public Object getDataFlags()
	{
		return dataFlags;
	}

	private Object header;
	private int recordCount;
	private Object dataFlags;
}
