package com.dranetor.reports.saveddata.format;
import java.util.List;
import java.util.ArrayList;

import com.dranetor.reports.common.storage.StreamOutput;
import org.apache.poi.poifs.filesystem.DirectoryEntry;

public class RecurringBatchManager {

	// SavedRecordsManager.java:279 return this.recurringBatches.getRecordPosition(recordIndex);
	public RecordPosition getRecordPosition(int arg0)
	{
		return null;
	}

	// SavedRecordsManager.java:332 this.recurringBatches.startRecord();
	public void startRecord()
	{
		
	}

	// SavedRecordsManager.java:418 this.recurringBatches.finish();
	public void finish()
	{
		
	}

	// SavedRecordsManager.java:879 this.recurringBatches.setOrdered(this.isOrdered());
	public void setOrdered(boolean arg0)
	{
		this.ordered = arg0;
	}

	// SavedRecordsManager.java:1062 this.recurringBatches.attachStream(this.savedRecordsStream.getStreamName(), newSavedDataDirectory);
	public void attachStream(String arg0, DirectoryEntry arg1)
	{
		
	}

	// SavedRecordsManager.java:1063 this.recurringBatches.setMemoStreamName(this.memoValuesStream.getStreamName());
	public void setMemoStreamName(String arg0)
	{
		this.memoStreamName = arg0;
	}

	// SavedRecordsManager.java:1155 stream.setRecordCount(this.recurringBatches.writeMemos(sink, this.memoRanges));
	public void writeMemos(StreamOutput arg0, List arg1)
	{
		
	}

	// SavedRecordsManager.java:1228 this.recurringBatches.setMemoRanges(this.memoRanges);
	public void setMemoRanges(List arg0)
	{
		this.memoRanges = arg0;
	}

	// SavedRecordsManager.java:1229 this.recurringBatches.loadRanges(streamName, directoryEntry, primaryRanges);
	public void loadRanges(String arg0, DirectoryEntry arg1, ArrayList arg2)
	{
		
	}

	// SavedRecordsManager.java:1426 this.recurringBatches.flush();
	public void flush()
	{
		
	}

	private boolean ordered;
	private String memoStreamName;
	private List memoRanges;
}
