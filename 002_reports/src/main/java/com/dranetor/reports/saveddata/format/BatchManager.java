package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * Keeps saved records in batches of at most batchSize records, in the order they end (an ordered
 * batch may have its last record moved to its sorted place). Record n of batch b is record
 * (sizes of the batches before b) + n overall.
 */
public class BatchManager extends BatchHandler {
	/** Integer sizes of the batches. */
	private final List batchSizes = new ArrayList();
	private String spilledStreamName;
	private final EncryptionKeys encryption;
	private final ProgressMonitor progress;
	private int batchSize = Integer.MAX_VALUE;
	private boolean withRecurring;
	private boolean ordered;
	private int recordLength;
	private String streamName;
	private DirectoryEntry directory;
	private List ranges = new ArrayList();
	private boolean finished;

	public BatchManager(String spilledStreamName, EncryptionKeys encryption, ProgressMonitor progress) {
		this.spilledStreamName = spilledStreamName;
		this.encryption = encryption;
		this.progress = progress;
	}

	/** At most maxRecords records a batch; withRecurring: recurring values are kept apart. */
	public void configure(int maxRecords, boolean withRecurring) {
		this.batchSize = maxRecords > 0 ? maxRecords : Integer.MAX_VALUE;
		this.withRecurring = withRecurring;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	public boolean isOrdered() {
		return ordered;
	}

	/** The bytes of a record. */
	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void startRecord() {
		current = new TreeMap();
	}

	/** Ends the record being built: it goes at the end of the last batch (a new one when full). */
	public void endRecord(int recordCount) {
		int count = getBatchCount();
		if (count == 0 || getBatchSize(count - 1) >= batchSize) {
			batchSizes.add(new Integer(0));
			count++;
		}
		batchSizes.set(count - 1, new Integer(getBatchSize(count - 1) + 1));
		records.add(current);
		current = new TreeMap();
	}

	/** Moves the last record of the batch to the given place in the batch. */
	public void insertLastRecord(int batch, int place) {
		int last = getRecordNumber(batch, getBatchSize(batch) - 1);
		records.add(getRecordNumber(batch, place), records.remove(last));
	}

	public int getBatchCount() {
		return batchSizes.size();
	}

	public int getBatchSize(int batch) {
		return ((Integer) batchSizes.get(batch)).intValue();
	}

	public int getRecordNumber(int batch, int record) {
		int number = record;
		for (int b = 0; b < batch; b++) {
			number += getBatchSize(b);
		}
		return number;
	}

	public RecordPosition getRecordPosition(int recordIndex) {
		int rest = recordIndex;
		for (int b = 0; b < getBatchCount(); b++) {
			if (rest < getBatchSize(b)) {
				return new RecordPosition(b, rest);
			}
			rest -= getBatchSize(b);
		}
		return new RecordPosition(getBatchCount(), rest);
	}

	public int getRecordCount() {
		return records.size();
	}

	public void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean hasSpilledFields() {
		return spilledStreamName != null;
	}

	public void setSpilledStreamName(String name) {
		this.spilledStreamName = name;
	}

	/** The stream the records are saved in, in the directory. */
	public void attachStream(String streamName, DirectoryEntry directory) {
		this.streamName = streamName;
		this.directory = directory;
	}

	public String getStreamName() {
		return streamName;
	}

	/** The record ranges saved in the stream. */
	public void loadRanges(String streamName, DirectoryEntry directory, List ranges) {
		attachStream(streamName, directory);
		this.ranges = ranges;
	}

	public List getRanges() {
		return ranges;
	}

	/** Everything taken is kept in memory; flushing ends the records. */
	public void flush() {
		finish();
	}
}
