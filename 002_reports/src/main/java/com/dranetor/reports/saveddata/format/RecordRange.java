package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

/**
 * A range of saved records in a stream: its first record and record count, where its records
 * start in the stream and where its spilled values start. Written as those four ints.
 */
public class RecordRange {
	private int firstRecord;
	private int recordCount;
	private int streamOffset;
	private int spilledOffset;

	public void write(ObjectWriter writer) throws ReportException
	{
		writer.writeInt(firstRecord);
		writer.writeInt(recordCount);
		writer.writeInt(streamOffset);
		writer.writeInt(spilledOffset);
	}

	public void read(RecordReader reader) throws ReportException
	{
		firstRecord = reader.readInt();
		recordCount = reader.readInt();
		streamOffset = reader.readInt();
		spilledOffset = reader.readInt();
	}

	public int getFirstRecord()
	{
		return firstRecord;
	}

	public void setFirstRecord(int firstRecord)
	{
		this.firstRecord = firstRecord;
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	public void setRecordCount(int recordCount)
	{
		this.recordCount = recordCount;
	}

	public int getStreamOffset()
	{
		return streamOffset;
	}

	public void setStreamOffset(int streamOffset)
	{
		this.streamOffset = streamOffset;
	}

	public int getSpilledOffset()
	{
		return spilledOffset;
	}

	public void setSpilledOffset(int spilledOffset)
	{
		this.spilledOffset = spilledOffset;
	}
}
