package com.dranetor.reports.saveddata.format;
import java.util.List;
import java.util.ArrayList;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

public class BatchManager {

	// SavedRecordsManager.java:156 return this.databaseBatches.getBatchCount();
	public int getBatchCount()
	{
		return batchCount;
	}

	// SavedRecordsManager.java:166 return this.databaseBatches.getBatchSize(batch);
	public int getBatchSize(int arg0)
	{
		return 0;
	}

	// SavedRecordsManager.java:231 recordNum = this.databaseBatches.getRecordNumber(batchNumber, recordNumber);
	public Object getRecordNumber(int arg0, int arg1)
	{
		return null;
	}

	// SavedRecordsManager.java:273 return this.databaseBatches.getRecordPosition(recordIndex);
	public RecordPosition getRecordPosition(int arg0)
	{
		return null;
	}

	// SavedRecordsManager.java:327 this.databaseBatches.startRecord();
	public void startRecord()
	{
		
	}

	// SavedRecordsManager.java:346 this.databaseBatches.endRecord(this.getRecordCount());
	public void endRecord(int arg0)
	{
		
	}

	// SavedRecordsManager.java:398 this.databaseBatches.insertLastRecord(batchNum, m);
	public void insertLastRecord(int arg0, int arg1)
	{
		
	}

	// SavedRecordsManager.java:412 this.databaseBatches.finish();
	public void finish()
	{
		
	}

	// SavedRecordsManager.java:871 this.databaseBatches.setOrdered(this.isOrdered());
	public void setOrdered(boolean arg0)
	{
		this.ordered = arg0;
	}

	// SavedRecordsManager.java:882 this.formulaBatches.configure(MAX_FORMULA_BATCH_RECORDS, this.hasRecurring);
	public void configure(int arg0, boolean arg1)
	{
		
	}

	// SavedRecordsManager.java:960 if (this.databaseBatches.hasSpilledFields()) {
	public boolean hasSpilledFields()
	{
		return hasSpilledFieldsFlag;
	}

	// SavedRecordsManager.java:1050 this.databaseBatches.attachStream(this.savedRecordsStream.getStreamName(), newSavedDataDirectory);
	public void attachStream(String arg0, DirectoryEntry arg1)
	{
		
	}

	// SavedRecordsManager.java:1052 this.databaseBatches.setSpilledStreamName(this.databaseSpilledFields.getStreamName());
	public void setSpilledStreamName(String arg0)
	{
		this.spilledStreamName = arg0;
	}

	// SavedRecordsManager.java:1210 this.databaseBatches.loadRanges(streamName, directoryEntry, primaryRanges);
	public void loadRanges(String arg0, DirectoryEntry arg1, ArrayList arg2)
	{
		
	}

	// SavedRecordsManager.java:1246 this.formulaBatches.loadRanges(streamName, directoryEntry, this.formulaRanges);
	public void loadRanges(String arg0, DirectoryEntry arg1, List arg2)
	{
		
	}

	// SavedRecordsManager.java:1249 if (this.formulaBatches.getRecordCount() != this.recordCount) {
	public int getRecordCount()
	{
		return recordCount;
	}

	// SavedRecordsManager.java:1420 this.databaseBatches.flush();
	public void flush()
	{
		
	}

	private int batchCount;
	private boolean ordered;
	private boolean hasSpilledFieldsFlag;
	private String spilledStreamName;
	private int recordCount;
}
