package com.dranetor.reports.saveddata.format;

/** Where a saved record lies: its batch and its place in the batch. */
public class RecordPosition {
	private final int batch;
	private final int record;

	public RecordPosition(int batch, int record) {
		this.batch = batch;
		this.record = record;
	}

	public int getBatch() {
		return batch;
	}

	public int getRecord() {
		return record;
	}
}
