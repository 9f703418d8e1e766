package com.dranetor.reports.saveddata.state;

import java.util.ArrayList;
import java.util.List;

/** What the saved-records manager reports about its records (SavedRecordsManager.fillSavedState). */
public class SavedDataListener {
	public int recordCount;
	public int batchCount;
	/** The number of records of the first batch; 0 without batches. */
	public int firstBatchSize;
	public boolean ordered;
	/** The stream offsets of the saved fields, database fields first. */
	public List streamOffsets = new ArrayList();
}
