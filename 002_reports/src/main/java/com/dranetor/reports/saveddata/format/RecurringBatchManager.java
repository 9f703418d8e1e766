package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;
import com.dranetor.reports.common.storage.StreamOutput;

import java.util.ArrayList;
import java.util.List;

/** The batches of the recurring (memo) values of the saved records, kept in a memo stream of their own. */
public class RecurringBatchManager extends BatchManager {
	private final int memoCount;
	private String memoStreamName;
	private List memoRanges = new ArrayList();

	public RecurringBatchManager(int memoCount, String memoStreamName, EncryptionKeys encryption, ProgressMonitor progress) {
		super(null, encryption, progress);
		this.memoCount = memoCount;
		this.memoStreamName = memoStreamName;
	}

	/** The number of memo fields a record has. */
	public int getMemoCount() {
		return memoCount;
	}

	public void setMemoStreamName(String memoStreamName) {
		this.memoStreamName = memoStreamName;
	}

	public String getMemoStreamName() {
		return memoStreamName;
	}

	public void setMemoRanges(List memoRanges) {
		this.memoRanges = memoRanges;
	}

	/** Writes the memo values (the records) and returns their number. */
	public int writeMemos(StreamOutput sink, List ranges) {
		return writeRecords(sink, ranges);
	}
}
